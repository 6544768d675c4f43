/*
 * Draws a capsule-shaped bar in two passes: the full width in the grey track paint, then the same
 * shape cut at the progress fraction in the app's blue. setProgress clamps the value and schedules
 * a redraw, and onDraw reuses one RectF for both shapes.
 */
package com.pelveno.reader.pdfviewer.imagetoword.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelveno.reader.pdfviewer.imagetoword.R;

/**
 * A horizontal bar with rounded ends, filled from the left by the progress (0 to 100).
 */
public class RoundedProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.blue));
    }

    public void setProgress(int progress) {
        // The clamp keeps the fill within the bar, e.g. 130 becomes 100 and -5 becomes 0;
        // invalidate() makes the new value show on the next draw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Only right changes, so the fill keeps the track's left, top and bottom. Example:
        // progress 40 on a 300 px bar ends the fill at 120 px.
        rect.right = getWidth() * progress / 100f;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
