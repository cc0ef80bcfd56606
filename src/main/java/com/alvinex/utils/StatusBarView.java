/*
 * A blank view whose height follows the top system window inset, so it can serve as a spacer
 * behind the status bar.
 */
package com.alvinex.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {
    private int statusBarHeight = 0;

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // for android 5 or higher, set system flags to paint over status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Requests layout under the status bar, which is what lets a top inset reach
            // onApplyWindowInsets.
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // check for Android 5 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = insets.getSystemWindowInsetTop();
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width follows the parent's spec. Height ignores its spec and stays 0 until insets have
        // been applied.
        setMeasuredDimension(width, statusBarHeight);
    }

}
