/*
 * Clips its drawing on every frame to a path built from the padded content bounds. The path is a
 * circle or a rounded rectangle, chosen by type.
 */
package com.obsalin.watch2.GuangChuang.UI.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView clipped to a circle (head images) or, with TYPE_ROUND, to a rectangle with rounded
 * corners.
 */
public class RoundImageView extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /**
     * Corner radius in dp; onDraw multiplies it by density, so 8 dp is 24 px on a 3.0-density
     * screen.
     */
    private static final int ROUND_RADIUS_DP = 8;

    private int type = TYPE_CIRCLE;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeRound(int type) {
        // Redraws only when the type actually changes.
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        if (type == TYPE_CIRCLE) {
            // The radius is half the shorter side, so a 100 x 60 content area gets a 30 px circle
            // centred in it.
            clipPath.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
        } else {
            float radius = ROUND_RADIUS_DP * getResources().getDisplayMetrics().density;
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // save and restore limit the clip to this view's drawing, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
