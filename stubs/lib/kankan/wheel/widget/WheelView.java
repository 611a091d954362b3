// Stand-in for the Android Wheel widget (kankan.wheel), written from the app's calls: a vertical
// wheel that shows visibleItems rows of its adapter with the current item in the middle (wrapping
// round when cyclic), under an optional foreground drawable and top/bottom shade. Dragging moves
// the current item one row per row height; a tap on a row above or below the middle moves to it.
// Every change of the current item is reported to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Unlike the library's wheel, which is a plain View, this one is a LinearLayout whose visible rows
 * are child views, rebuilt on each change of the current item.
 */
public class WheelView extends LinearLayout {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private boolean drawShadows = true;
    private int[] shadowColors = { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };
    private Drawable foreground;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<View> recycled = new ArrayList<>();

    private final int touchSlop;
    private float downY;
    private float lastY;
    private float dragRemainder;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        int count = itemsCount();
        if (count > 0 && currentItem >= count) currentItem = count - 1;
        if (count == 0) currentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to {@code index} (wrapped round when cyclic; ignored when out of range otherwise). */
    public void setCurrentItem(int index, boolean animated) {
        // The animated flag is ignored here and the move is immediate, whereas the library's wheel
        // scrolls to the new item smoothly when the flag is true.
        int count = itemsCount();
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!cyclic) return;
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /** Colours of the shade from the wheel's edge towards its middle. */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[] { start, middle, end };
        invalidate();
    }

    /** A drawable laid over the middle row. */
    public void setWheelForeground(int resource) {
        foreground = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Lays out the rows around the current item again. */
    private void rebuild() {
        for (int i = 0; i < getChildCount(); i++) recycled.add(getChildAt(i));
        removeAllViews();
        int count = itemsCount();
        if (count == 0) return;
        int half = visibleItems / 2;
        for (int offset = -half; offset < visibleItems - half; offset++) {
            int index = currentItem + offset;
            boolean placeholder = false;
            if (index < 0 || index >= count) {
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else {
                    index = currentItem;
                    placeholder = true;
                }
            }
            View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            View row = viewAdapter.getItem(index, convert, this);
            if (row == null) continue;
            row.setVisibility(placeholder ? INVISIBLE : VISIBLE);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private float itemHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) return getChildAt(0).getHeight();
        return Math.max(1, getHeight() / (float) visibleItems);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float h = itemHeight();
        float middleTop = (visibleItems / 2) * h;
        if (foreground != null) {
            foreground.setBounds(0, (int) middleTop, getWidth(), (int) (middleTop + h));
            foreground.draw(canvas);
        }
        if (drawShadows) {
            int shade = (int) (h * 1.5f);
            GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
            top.setBounds(0, 0, getWidth(), shade);
            top.draw(canvas);
            GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
            bottom.setBounds(0, getHeight() - shade, getWidth(), getHeight());
            bottom.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && itemsCount() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragRemainder = 0f;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    dragRemainder += event.getY() - lastY;
                    float h = itemHeight();
                    // Dragging down brings earlier rows into the middle.
                    while (dragRemainder >= h) {
                        dragRemainder -= h;
                        setCurrentItem(currentItem - 1);
                    }
                    while (dragRemainder <= -h) {
                        dragRemainder += h;
                        setCurrentItem(currentItem + 1);
                    }
                }
                lastY = event.getY();
                return true;
            // There is no fling or settling here: on release the wheel stays on its current row,
            // whereas the library's wheel flings and then scrolls to the nearest item.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float h = itemHeight();
                    int rows = (int) Math.floor(event.getY() / h) - visibleItems / 2;
                    if (rows != 0) setCurrentItem(currentItem + rows, true);
                    else performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
