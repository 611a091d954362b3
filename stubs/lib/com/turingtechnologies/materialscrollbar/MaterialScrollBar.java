// Stand-in for Material ScrollBar (com.turingtechnologies.materialscrollbar), written from the
// app's calls: a fast-scroll bar for a RecyclerView. Made in code it places itself at the end edge
// of the list's parent; inflated from a layout it serves the nearest RecyclerView beside it in the
// same parent (no custom attributes). Its handle follows the list's scroll position; dragging the
// handle scrolls the list, and an indicator, when set, shows the letter the adapter (an
// INameableAdapter) gives for the row reached.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MaterialScrollBar<T extends MaterialScrollBar<T>> extends View {
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handle = new RectF();
    private int textColor = Color.WHITE;
    private boolean dragging;
    private float grabOffset;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            invalidate();
        }
    };

    /** Made in code for {@code recyclerView}: adds itself to the list's parent. */
    protected MaterialScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        // The lightOnTouch flag is ignored here, so the handle keeps one colour; in the library,
        // setting it keeps the handle grey until it is touched.
        super(context);
        init();
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        int width = dp(24);
        ViewGroup.LayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            relative.addRule(RelativeLayout.ALIGN_PARENT_END);
            params = relative;
        } else {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (parent != null) parent.addView(this, params);
        attach(recyclerView);
    }

    /** Inflated from a layout. */
    protected MaterialScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handlePaint.setColor(Color.GRAY);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    private void attach(RecyclerView list) {
        if (recyclerView != null) recyclerView.removeOnScrollListener(scrollListener);
        recyclerView = list;
        if (list != null) list.addOnScrollListener(scrollListener);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recyclerView == null && getParent() instanceof ViewGroup) {
            // The list this bar serves: the RecyclerView nearest to it among its siblings.
            ViewGroup parent = (ViewGroup) getParent();
            int self = parent.indexOfChild(this);
            RecyclerView nearest = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < parent.getChildCount(); i++) {
                int distance = Math.abs(i - self) * 2 + (i < self ? 1 : 0);
                if (parent.getChildAt(i) instanceof RecyclerView && distance < bestDistance) {
                    nearest = (RecyclerView) parent.getChildAt(i);
                    bestDistance = distance;
                }
            }
            if (nearest != null) attach(nearest);
        }
        if (indicator != null && indicator.getParent() == null) addIndicatorToParent();
    }

    /** Shows the row letter beside the handle while dragging. */
    public T setIndicator(AlphabetIndicator indicator, boolean addSpaceSide) {
        if (this.indicator != null && this.indicator.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.indicator.getParent()).removeView(this.indicator);
        }
        this.indicator = indicator;
        indicator.setBubbleColor(handlePaint.getColor());
        indicator.setTextColor(textColor);
        if (getParent() != null) addIndicatorToParent();
        return self();
    }

    private void addIndicatorToParent() {
        ViewGroup parent = (ViewGroup) getParent();
        int size = indicator.size();
        ViewGroup.LayoutParams params;
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP);
            frame.setMarginEnd(dp(28));
            params = frame;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(size, size);
            relative.addRule(RelativeLayout.ALIGN_PARENT_END);
            relative.setMarginEnd(dp(28));
            params = relative;
        } else {
            params = new ViewGroup.LayoutParams(size, size);
        }
        parent.addView(indicator, params);
    }

    public T setHandleColorRes(int colorRes) {
        handlePaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        if (indicator != null) indicator.setBubbleColor(handlePaint.getColor());
        invalidate();
        return self();
    }

    public T setTextColorRes(int colorRes) {
        textColor = ContextCompat.getColor(getContext(), colorRes);
        if (indicator != null) indicator.setTextColor(textColor);
        return self();
    }

    private float scrollFraction() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range <= 0) return 0f;
        return Math.max(0f, Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range));
    }

    private boolean scrollable() {
        return recyclerView != null && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private void updateHandle() {
        float handleHeight = dp(48);
        float width = dp(6);
        float top = scrollFraction() * (getHeight() - handleHeight);
        handle.set(getWidth() - width - dp(4), top, getWidth() - dp(4), top + handleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scrollable()) return;
        updateHandle();
        float radius = handle.width() / 2f;
        canvas.drawRoundRect(handle, radius, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateHandle();
                if (event.getY() < handle.top - dp(16) || event.getY() > handle.bottom + dp(16)) return false;
                dragging = true;
                grabOffset = event.getY() - handle.top;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                scrollListTo((event.getY() - grabOffset) / (getHeight() - handle.height()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (indicator != null) indicator.setVisibility(INVISIBLE);
                return true;
            default:
                return dragging;
        }
    }

    private void scrollListTo(float fraction) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (indicator != null && adapter instanceof INameableAdapter) {
            indicator.setText(((INameableAdapter) adapter).getCharacterForElement(position));
            indicator.setTranslationY(Math.max(0f, getTop() + fraction * (getHeight() - handle.height()) - indicator.size() / 2f + handle.height() / 2f));
            indicator.setVisibility(VISIBLE);
        }
        invalidate();
    }
}
