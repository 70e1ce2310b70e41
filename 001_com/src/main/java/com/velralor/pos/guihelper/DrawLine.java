/*
 * View that draws the straight segments it was given at construction, each with its own color and
 * stroke width. Only the array constructor supplies segments; when built from XML or with the
 * plain constructor it draws nothing.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DrawLine extends View {
    
    private LinePoint[] mLines = null;
    
    /**
     * One segment: start and end points in the view's own pixel coordinates, plus an ARGB color
     * and a stroke width.
     */
    public static class LinePoint {
        private float mX1;
        private float mY1;
        private float mX2;
        private float mY2;
        private int mColor;
        private float mThickness;
        public LinePoint(float x1, float y1, float x2, float y2, int color, float thickness) {
            mX1 = x1;
            mY1 = y1;
            mX2 = x2;
            mY2 = y2;
            mColor = color;
            mThickness = thickness;
        }
    }
    
    public DrawLine(Context context, LinePoint lines[]) {
        super(context);
        
        // The array is held, not copied, so changes to it show at the next draw.
        mLines = lines;
    }

    public DrawLine(Context context) {
        super(context);
    }

    public DrawLine(Context context, AttributeSet set) {
        super(context, set);
    }

    public DrawLine(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mLines != null) {
            for (LinePoint line : mLines) {
                // A new round-capped, anti-aliased Paint for each segment keeps one segment's
                // settings from carrying over to the next.
                Paint paint = new Paint();
                paint.setColor(line.mColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.mThickness);
                paint.setAntiAlias(true);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(line.mX1, line.mY1, line.mX2, line.mY2, paint);
             }
        }
    }
    
}
