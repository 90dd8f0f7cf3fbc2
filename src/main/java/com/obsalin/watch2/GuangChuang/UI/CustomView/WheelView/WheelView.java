/*
 * Drags and Scroller animations both end in doScroll. doScroll adds pixels to scrollingOffset and
 * turns each whole item height into a change of currentItem. onDraw then places the rows from
 * currentItem plus the leftover offset. Releasing a drag calls startJustify at once. A fling
 * instead runs the scroller, and computeScroll feeds each scroller step into doScroll and
 * justifies when the fling stops. changeCurrentItem is the one place that notifies listeners of an
 * item change.
 */
package com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows visibleItems texts of its adapter with the current item in the
 * middle band; drag or fling to turn it, and it settles on the nearest item. Cyclic wheels wrap
 * around. Changing listeners hear every change of the current item.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int TEXT_SIZE_SP = 20;
    /**
     * Milliseconds for the settle animation and for animated setCurrentItem turns, whatever the
     * distance.
     */
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    private final Paint currentPaint;
    private final Paint itemPaint;
    private final Paint linePaint;
    private final int itemHeight;

    // Distance the items are drawn off their rest place; dragging moves it, and whole item
    // heights are turned into item changes.
    private int scrollingOffset = 0;
    private final Scroller scroller;
    /**
     * Scroller y already passed to doScroll. It is reset to 0 before every fling or startScroll
     * because each begins at y 0, so computeScroll feeds only the new difference.
     */
    private int lastScrollY;
    private float lastTouchY;
    private final GestureDetector gestureDetector;
    /**
     * True only for a scroller run started by a fling, so computeScroll justifies when that run
     * ends. Settle and animated runs leave it false, so they do not restart themselves.
     */
    private boolean isFlinging;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(getResources().getColor(R.color.black_4a4a4a));
        itemPaint = new Paint(currentPaint);
        itemPaint.setTextSize(textSize * 0.85f);
        itemPaint.setColor(getResources().getColor(R.color.grey_7d7d7d));
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.blue_6699ff));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Rows are twice the text size: at density 3.0, 20 sp is 60 px of text and 120 px rows.
        // All scroll arithmetic divides by this height.
        itemHeight = (int) (textSize * 2);

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                isFlinging = true;
                // Bounds of about a billion pixels each way never cut the fling short here;
                // doScroll holds a non-cyclic wheel at its ends.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index out of range is wrapped on a cyclic wheel and ignored otherwise; animated turns the
     * wheel there item by item, so the current item reaches index when the turn ends.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps into 0..count-1, negatives included: with 12 items, -1 gives 11 and 13 gives
            // 1.
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        // Stops any running fling or settle so its remaining steps do not add to the new turn.
        scroller.forceFinished(true);
        isFlinging = false;
        if (animated) {
            lastScrollY = 0;
            // From item 2 to 5 with 120 px rows and offset 0 this is -360 px, three items moving
            // up. Subtracting the current offset makes the turn end centred.
            scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight - scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        } else {
            // Without an animation the partial drag offset is dropped, so the new item sits
            // exactly in the band.
            scrollingOffset = 0;
            changeCurrentItem(index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int oldValue = currentItem;
        currentItem = index;
        // Listeners get only the net change of one call: a fast drag that crosses several items in
        // one doScroll reports old and new, not the items between.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, index);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            width = Math.max(width, (int) currentPaint.measureText(viewAdapter.getItemText(i).toString()));
        }
        width += getPaddingLeft() + getPaddingRight() + itemHeight;
        // With the default 5 rows of 120 px this asks for 600 px plus padding; resolveSize lets an
        // exact or smaller parent limit win.
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // One more than half the visible count on each side: 5 visible rows draws offsets -3..3,
        // so rows sliding in at the edges are already drawn.
        int range = visibleItems / 2 + 1;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            Paint paint = i == 0 ? currentPaint : itemPaint;
            float y = centerY + i * itemHeight + scrollingOffset;
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline to
            // centre the glyphs on y.
            canvas.drawText(text.toString(), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        // In this listener only onFling returns true, so the ACTION_UP ending a fling skips
        // startJustify; computeScroll justifies once the fling is over.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                isFlinging = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                doScroll((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startJustify();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // True while the scroller still has movement, including the step that finishes it, so the
        // last delta is still applied.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                if (isFlinging) {
                    isFlinging = false;
                    startJustify();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    // Settles the wheel on the item nearest the middle band.
    private void startJustify() {
        // With 120 px rows and offset 70, the previous item becomes current and the offset becomes
        // -50, the place where that item was already drawn. The settle then scrolls 50 px back to
        // 0.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            // Past half an item the neighbour is nearer: it becomes current where it is drawn.
            int step = scrollingOffset > 0 ? -1 : 1;
            int count = getItemsCount();
            int position = currentItem + step;
            if (isCyclic) {
                position = ((position % count) + count) % count;
            }
            if (position >= 0 && position < count) {
                scrollingOffset += step * itemHeight;
                changeCurrentItem(position);
            }
        }
        isFlinging = false;
        // Scrolls the remaining offset away through doScroll; an offset already at 0 needs no
        // animation.
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.forceFinished(true);
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        }
    }

    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // With 120 px rows at item 3, a delta of 250 gives offset 250, steps 2 (division truncates
        // toward zero), item 1 and offset 10. A delta of -130 gives steps -1 and item 4.
        scrollingOffset += delta;
        // Items moving down bring earlier items into the middle.
        int steps = scrollingOffset / itemHeight;
        int position = currentItem - steps;
        if (isCyclic) {
            position = ((position % count) + count) % count;
        } else if (position < 0) {
            // At item 1, a 250 px drag gives steps 1, item 0 and offset 130, which the end check
            // below then sets to 0.
            steps = currentItem;
            position = 0;
        } else if (position >= count) {
            steps = currentItem - count + 1;
            position = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        if (!isCyclic && ((position == 0 && scrollingOffset > 0) || (position == count - 1 && scrollingOffset < 0))) {
            // No turning past the first or last item.
            scrollingOffset = 0;
        }
        if (position != currentItem) {
            changeCurrentItem(position);
        } else {
            invalidate();
        }
    }
}
