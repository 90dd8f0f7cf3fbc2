/*
 * Shows a ViewFlipper whose children are marked by a row of round dots drawn over its bottom edge,
 * with the dot for the shown child in a different colour. The constructor reads four animation
 * resource ids and two margins from XML attributes, and initTab sets up the two dot paints and the
 * fixed radius. showNext, showPrevious and startFlipping load the matching animations before
 * delegating to the base class. The setInAnimation and setOutAnimation overrides skip ids that are
 * not positive, so a missing attribute leaves the animation that was last set in place.
 */
package com.obsalin.watch2.GuangChuang.UI.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ViewFlipper;

import com.obsalin.watch2.GuangChuang.R;

/**
 * Custom view flipper with indicator.
 */

public class CustomViewFlipper extends ViewFlipper {

    /**
     * Fallback dot spacing in dp, used when attribute 4 is absent; 0 gives 0 px.
     */
    private static final int DEFAULT_TAB_ITEM_MARGIN = 0;// unit: dp
    private static final int DEFAULT_TAB_BOTTOM_MARGIN = 0;// unit: dp

    private Context context;
    /**
     * A 0 here means the attribute was absent, and setInAnimation then ignores it.
     */
    private int previousInAnimResourceId;
    private int previousOutAnimResourceId;
    private int nextInAnimResourceId;
    private int nextOutAnimResourceId;
    /**
     * Dot radius in pixels, fixed at 10 by initTab.
     */
    private int radius;
    /**
     * Gap in pixels between the edges of neighbouring dots.
     */
    private int tabItemMargin;
    /**
     * Distance in pixels from the view's bottom edge up to the dots' centres.
     */
    private int tabBottomMargin;
    private Paint paintCurrent;
    private Paint paintNormal;

    public CustomViewFlipper(Context context) {
        this(context, null);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomViewFlipper);
        // attribute indices within R.styleable.CustomViewFlipper
        this.previousInAnimResourceId = typedArray.getResourceId(2, 0);
        // Indices 0 and 1 hold the next-direction animations, 2 and 3 the previous ones, and 4 and
        // 5 the dimensions.
        this.previousOutAnimResourceId = typedArray.getResourceId(3, 0);
        this.nextInAnimResourceId = typedArray.getResourceId(0, 0);
        this.nextOutAnimResourceId = typedArray.getResourceId(1, 0);
        tabItemMargin = typedArray.getDimensionPixelSize(4,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TAB_ITEM_MARGIN, getResources().getDisplayMetrics()));
        tabBottomMargin = typedArray.getDimensionPixelSize(5,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TAB_BOTTOM_MARGIN, getResources().getDisplayMetrics()));
        // The recycled array must not be read after this line.
        typedArray.recycle();
        initTab();
    }

    private void initTab() {
        paintCurrent = new Paint();
        paintCurrent.setColor(getResources().getColor(R.color.blue_6699ff));
        paintCurrent.setAntiAlias(true);

        paintNormal = new Paint();
        paintNormal.setColor(getResources().getColor(R.color.white_ffffff));
        paintNormal.setAntiAlias(true);

        radius = 10;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The base class draws the children first, so the dots are painted on top of them.
        super.dispatchDraw(canvas);
        // Centres the row. With width 400, radius 10, margin 20 and 3 children, startX = 200 -
        // 20*2 = 160, giving dots at 160, 200 and 240.
        float startX = getWidth() / 2 - (radius + tabItemMargin / 2) * (getChildCount()-1);
        float startY = getHeight() - tabBottomMargin;
        canvas.save();
        for (int i=0; i<getChildCount(); i++) {
            if (i == getDisplayedChild()) {
                canvas.drawCircle(startX, startY, radius, paintCurrent);
            } else {
                canvas.drawCircle(startX, startY, radius, paintNormal);
            }
            // Each step is one diameter plus the margin, 40 px in the example above.
            startX += getRadius() * 2 + getTabItemMargin();
        }
        canvas.restore();
    }

    @Override
    public void showPrevious() {
        // If the previous-direction id is 0, the next-direction animation from an earlier call
        // stays in use.
        setInAnimation(context, previousInAnimResourceId);
        setOutAnimation(context, previousOutAnimResourceId);
        super.showPrevious();
    }

    @Override
    public void showNext() {
        setInAnimation(context, nextInAnimResourceId);
        setOutAnimation(context, nextOutAnimResourceId);
        super.showNext();
    }

    @Override
    public void setInAnimation(Context context, int resourceID) {
        // Only positive ids are passed on, so 0 from a missing attribute never reaches the
        // animation loader.
        if (resourceID > 0) {
            super.setInAnimation(context, resourceID);
        }
    }

    @Override
    public void setOutAnimation(Context context, int resourceID) {
        if (resourceID > 0) {
            super.setOutAnimation(context, resourceID);
        }
    }

    @Override
    public void startFlipping() {
        // Automatic flipping always moves forward, so it takes the next-direction animations.
        setInAnimation(context, nextInAnimResourceId);
        setOutAnimation(context, nextOutAnimResourceId);
        super.startFlipping();
    }

    public Paint getPaintCurrent() {
        return paintCurrent;
    }

    public Paint getPaintNormal() {
        return paintNormal;
    }

    public int getRadius() {
        return radius;
    }

    public int getTabItemMargin() {
        return tabItemMargin;
    }
}
