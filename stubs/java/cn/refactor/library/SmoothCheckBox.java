// Stand-in for cn.refactor.library.SmoothCheckBox (SmoothCheckBox, not served here). A small
// checkable view: a rounded box that is filled and ticked when checked; a click on it toggles it.
package cn.refactor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SmoothCheckBox extends View implements Checkable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();
    private boolean checked;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Only redraws, with no animation and no change listener called, unlike the library's
     * SmoothCheckBox, which notifies its OnCheckedChangeListener.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Colours are fixed here, while the library takes its checked and unchecked colours from XML
     * attributes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        box.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        float radius = getWidth() / 5f;
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FB4846"));
            canvas.drawRoundRect(box, radius, radius, paint);
            tick.reset();
            tick.moveTo(getWidth() * 0.25f, getHeight() * 0.5f);
            tick.lineTo(getWidth() * 0.43f, getHeight() * 0.68f);
            tick.lineTo(getWidth() * 0.75f, getHeight() * 0.33f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.parseColor("#757575")); // unticked: a grey outline that shows on white
            canvas.drawRoundRect(box, radius, radius, paint);
        }
    }
}
