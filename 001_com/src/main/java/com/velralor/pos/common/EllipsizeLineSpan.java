/*
 * Draws its text on a single line, cut with an ellipsis at the right edge of the layout. The
 * line-background pass records the canvas clip bounds, and getSize and draw then rely on those
 * recorded edges, so the span only measures and cuts correctly after it has been drawn once.
 */
package com.velralor.pos.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;

/**
 * Draws the text it spans on one line and cuts it with an ellipsis where it would run past the
 * right edge of the layout, so a long line never wraps.
 */
public class EllipsizeLineSpan extends ReplacementSpan implements LineBackgroundSpan {

    /**
     * Edges of the last clip rectangle seen by drawBackground. Both stay 0 until the first draw.
     */
    private int layoutLeft = 0;
    private int layoutRight = 0;

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {
        Rect clipRect = new Rect();
        c.getClipBounds(clipRect);
        layoutLeft = clipRect.left;
        layoutRight = clipRect.right;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Claims the full clip width. Before any drawBackground call both edges are 0, so the span
        // measures as 0 wide.
        return layoutRight - layoutLeft;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float textWidth = paint.measureText(text, start, end);
        // Text whose rounded-up right end stays left of the edge is drawn whole.
        if (x + (int) Math.ceil(textWidth) < layoutRight) {
            canvas.drawText(text, start, end, x, y, paint);
        } else {
            float ellipsisWidth = paint.measureText("\u2026");
            // Keeps only as many characters as fit in the space left minus the ellipsis. For
            // example, with the edge at 300, x at 10 and an ellipsis 12 px wide, 278 px of text is
            // kept and the ellipsis is drawn right after it.
            end = start + paint.breakText(text, start, end, true, layoutRight - x - ellipsisWidth, null);
            canvas.drawText(text, start, end, x, y, paint);
            canvas.drawText("\u2026", x + paint.measureText(text, start, end), y, paint);
        }
    }
}
