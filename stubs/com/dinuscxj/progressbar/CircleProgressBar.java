// Stand-in for the CircleProgressBar library (com.dinuscxj.progressbar): a ring filled to progress/max with the percentage in its centre.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    private int max = 100, progress;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * XML attributes are ignored here, so the colours, stroke width and text size are fixed,
     * whereas the library reads them from its own styleable attributes.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeCap(Paint.Cap.ROUND);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.DKGRAY);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 12, cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f, r = (size - stroke) / 2;
        float fraction = max > 0 ? Math.max(0, Math.min(1, progress / (float) max)) : 0;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        ring.setStrokeWidth(stroke);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ring);
        ring.setColor(Color.parseColor("#4CAF50"));
        canvas.drawArc(oval, -90, 360 * fraction, false, ring);
        text.setTextSize(size / 4);
        canvas.drawText(Math.round(fraction * 100) + "%", cx, cy - (text.descent() + text.ascent()) / 2, text);
    }
}
