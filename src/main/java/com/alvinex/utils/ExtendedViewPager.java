/*
 * A ViewPager that lets a TouchImageView pan horizontally before a swipe turns the page.
 */
package com.alvinex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            // Asked with the sign of dx flipped. super recurses into child views through this same
            // method, so a nested TouchImageView is still reached.
            return ((TouchImageView) v).canPanHorizontally(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
