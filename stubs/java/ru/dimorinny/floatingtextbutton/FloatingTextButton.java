// Stand-in for ru.dimorinny.floatingtextbutton.FloatingTextButton (floating-text-button, not served
// here). A small floating pill button showing the layout's android:text; clicks go to the
// OnClickListener set on it.
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FloatingTextButton extends FrameLayout {

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TextView title = new TextView(context);
        // Reads android:text, while the library takes its title from its own floating_title
        // attribute and its color from floating_background_color rather than the theme accent.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        title.setTextColor(Color.parseColor("#212121")); // dark text reads well on the gold accent
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setGravity(Gravity.CENTER);
        int h = Math.round(16 * density);
        int v = Math.round(10 * density);
        title.setPadding(h, v, h, v);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : Color.DKGRAY;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        setBackground(background);
        setElevation(6 * density);
        setClickable(true);
        setFocusable(true);
    }
}
