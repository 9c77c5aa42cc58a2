/*
 * Draws a horizontal progress bar as two 10-unit stroked lines along the view's top edge. A light
 * gray line spans the full width, and an orange line over it spans the width times the progress
 * fraction.
 */
package com.ixtatra.detour.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixtatra.detour.android.R;

public class ProgressView extends View {

    Paint progressPaint = new Paint();
    Paint totalPaint = new Paint();

    private float progress = 0f;

    public ProgressView(Context context, AttributeSet attributes) {
        super(context, attributes);

        totalPaint.setColor(getResources().getColor(R.color.gray_light));
        totalPaint.setAntiAlias(true);
        totalPaint.setStrokeWidth(10.0f);
        totalPaint.setStyle(Paint.Style.STROKE);
        totalPaint.setStrokeJoin(Paint.Join.ROUND);

        progressPaint.setColor(getResources().getColor(R.color.orange_primary));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(10.0f);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * invalidate() schedules a redraw so the new value appears on screen.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        canvas.drawLine(0, 0, width, 0, totalPaint);
        // The orange line ends at width × progress. With a progress of 0.5 on a view 400 pixels
        // wide, it stops at x = 200.
        canvas.drawLine(0, 0, width * progress, 0, progressPaint);
    }
}
