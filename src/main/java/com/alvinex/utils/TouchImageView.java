/*
 * Shows an image through its own matrix, first scaled to fit and centred in the view. Pinch,
 * double tap and one-finger drags change that matrix. After each zoom or pan, keepInside corrects
 * it so the image stays centred along any axis where it is smaller than the view and leaves no gap
 * at an edge where it is larger. The scale field tracks zoom relative to the fitted size and gates
 * panning, and canPanHorizontally lets a parent decide whether a horizontal drag belongs to the
 * image.
 */
package com.alvinex.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image and zooms it by pinching or double tapping (up to 4 times),
 * then pans the zoomed image within its edges.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix matrix;
    /**
     * Zoom relative to the fitted image: 1 is fitted, 2 is twice that size. zoom keeps it between
     * 1 and MAX_SCALE, and fitImage resets it to 1.
     */
    private float scale = 1f;
    /**
     * Position of the tracked finger at the previous event; each move pans by the difference from
     * it.
     */
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports a factor per event, so multiplying it into the current
                // scale builds up the pinch; for example scale 2 and a factor of 1.1 asks for 2.2.
                zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image returns to the fitted size; a fitted one doubles around the
                // tapped point.
                zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
        // Before layout the width and height are 0, so this usually returns early and
        // onSizeChanged does the fitting later.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image is fitted again, which also drops any zoom from the previous one.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image, so any zoom is lost.
        fitImage();
    }

    /**
     * True when the image is zoomed and can still move in the given direction (negative: towards
     * its left edge, positive: towards its right edge), as View.canScrollHorizontally.
     */
    public boolean canPanHorizontally(int direction) {
        if (scale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF bounds = imageBounds();
        // The half-pixel margin absorbs float rounding, so an image that touches the view edge
        // does not count as still able to move.
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first, so isInProgress below already reflects a pinch
        // that this event starts.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning while a pinch is running or while the image is at its fitted size.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to the other of the first two pointers, so
                // the next move does not jump by the gap between the fingers.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so the view keeps receiving the moves and
        // releases that follow.
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // matrix is null when this runs before the constructor assigns it, for example from the
        // superclass constructor. An unlaid-out view or an image without intrinsic size cannot be
        // fitted either.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER scales evenly to the largest size that fits in the view and centres it, so the
        // aspect ratio is kept.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoom(float newScale, float focusX, float focusY) {
        // The target is clamped to between 1 and 4 before the step is computed; from scale 2, a
        // target of 6 becomes 4, so the matrix is scaled by 2 around the focus point.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float factor = newScale / scale;
        scale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInside();
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        // The image's own size mapped through the current matrix gives where it sits in view
        // pixels.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Centres the image along an axis where it is smaller than the view, else keeps its edges from
     * moving inside the view.
     */
    private void keepInside() {
        if (getDrawable() == null) {
            return;
        }
        RectF bounds = imageBounds();
        // The correction is applied after the scale or translate that moved the image, so the user
        // never sees an out-of-bounds frame.
        matrix.postTranslate(offset(bounds.left, bounds.right, getWidth()), offset(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float size) {
        // When the image fits along this axis it is centred: from 10 to 50 in a view of 100, the
        // shift is (100-50-10)/2 = 20, leaving 30 pixels on each side.
        if (end - start <= size) {
            return (size - end - start) / 2;
        }
        // When the image is larger, a gap at the start is closed by moving it back; for example 30
        // to 230 shifts by -30. A gap at the end is closed by moving it forward, and otherwise it
        // stays.
        return start > 0 ? -start : (end < size ? size - end : 0);
    }
}
