// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): shows the image with the crop frame and, when on, its guidelines.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    /**
     * The library's Guidelines also has ON_TOUCH, which shows the lines only while the frame is
     * being dragged; this stub has only OFF and ON.
     */
    public enum Guidelines { OFF, ON }

    Guidelines guidelines = Guidelines.OFF;
    boolean fixAspectRatio;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();

    CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null) return;
        frame.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        if (fixAspectRatio) {
            float side = Math.min(frame.width(), frame.height());
            frame.inset((frame.width() - side) / 2, (frame.height() - side) / 2);
        }
        // Touches never move this frame here, unlike in the library.
        canvas.drawRect(frame, paint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
    }
}
