// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper, not served
// here). setImageUriAsync decodes the image from the Uri on a background thread and shows it when
// done; the crop rectangle is the whole image, drawn as a frame over it; getCroppedImage returns
// that region of the loaded bitmap (null while nothing is loaded).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Rect cropRect;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    // Decodes at full size, while the library samples large images down and
                    // applies EXIF rotation.
                    decoded = BitmapFactory.decodeStream(in);
                } catch (IOException | RuntimeException e) {
                    Log.e("CropImageView", "cannot load " + uri, e);
                }
                final Bitmap result = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        // The crop rectangle is the whole image and stays fixed; the library's
                        // crop window starts inset from the edges and the user drags and resizes
                        // it.
                        cropRect = result != null ? new Rect(0, 0, result.getWidth(), result.getHeight()) : null;
                        setImageBitmap(result);
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect != null) {
            RectF frame = new RectF(cropRect);
            getImageMatrix().mapRect(frame);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }
}
