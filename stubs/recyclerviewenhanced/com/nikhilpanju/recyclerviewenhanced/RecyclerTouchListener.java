/*
 * A small stand-in replacement of the unavailable RecyclerTouchListener library class, written
 * from this app's calls only (PreBookingListFragment); it has just the members the app uses.
 *
 * Added with RecyclerView.addOnItemTouchListener, it watches the touches on the rows:
 * - a horizontal swipe slides the row's foreground view aside (translationX, set directly, no
 *   animation) and shows its background view with the option views. On release the row stays
 *   open if dragged past half of the options' width, otherwise it closes.
 * - a tap on a shown option closes the row, clicks the option view, then calls
 *   onSwipeOptionClicked(optionId, position); the tap is consumed (no second click).
 * - a tap on a closed row calls onIndependentViewClicked(viewId, position) when it hits an
 *   independent view, else onRowClicked(position); the tap is not consumed, so the row's own
 *   views still get their click.
 * - a long press calls onRowLongClicked(position) and consumes the release.
 * - touching another row or empty space closes an open row, and so does a tap on the open row
 *   outside its options; those taps are consumed.
 * Backgrounds of closed rows are made invisible, so hidden option views take no touches.
 */
package com.nikhilpanju.recyclerviewenhanced;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnRowClickListener {
        void onRowClicked(int position);

        void onIndependentViewClicked(int independentViewID, int position);
    }

    public interface OnRowLongClickListener {
        void onRowLongClicked(int position);
    }

    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewID, int position);
    }

    private final RecyclerView recyclerView;
    private final int touchSlop;
    private final int longPressTimeout;

    private int[] independentViewIds = new int[0];
    private int[] optionViewIds = new int[0];
    private int fgViewId = View.NO_ID;
    private int bgViewId = View.NO_ID;
    private OnRowClickListener rowClickListener;
    private boolean longClickable;
    private OnRowLongClickListener rowLongClickListener;
    private OnSwipeOptionsClickListener swipeOptionsClickListener;

    // The row that is swiped open, or null.
    private View openRow;

    // The gesture being tracked.
    private View touchedRow;
    private View swipeFg;
    private float downX, downY, startTranslation, minTranslation, maxTranslation;
    private long downTime;
    private boolean moved, swiping, longPressed, consumeTap;

    // The app may add this listener more than once; each event is handled only once.
    private MotionEvent lastEvent;
    private int lastAction;
    private long lastEventTime;
    private float lastX, lastY;

    private final Runnable longPressRunnable = () -> {
        if (touchedRow != null && !moved && !longPressed) {
            performLongPress();
        }
    };

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        ViewConfiguration configuration = ViewConfiguration.get(activity != null ? activity : recyclerView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        if (recyclerView.getAdapter() != null) {
            // Rebound rows must not stay open over other data.
            recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    closeOpenRow();
                }
            });
        }
    }

    public RecyclerTouchListener setIndependentViews(int... viewIds) {
        independentViewIds = viewIds;
        return this;
    }

    public RecyclerTouchListener setClickable(OnRowClickListener listener) {
        rowClickListener = listener;
        return this;
    }

    public RecyclerTouchListener setLongClickable(boolean clickable, OnRowLongClickListener listener) {
        longClickable = clickable;
        rowLongClickListener = listener;
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(int... viewIds) {
        optionViewIds = viewIds;
        return this;
    }

    public RecyclerTouchListener setSwipeable(int foregroundID, int backgroundID, OnSwipeOptionsClickListener listener) {
        fgViewId = foregroundID;
        bgViewId = backgroundID;
        swipeOptionsClickListener = listener;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (isRepeat(e)) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(e);
                return false;
            case MotionEvent.ACTION_MOVE:
                return trackMove(e);
            case MotionEvent.ACTION_UP:
                return finishTap(e);
            case MotionEvent.ACTION_CANCEL:
                endGesture();
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only reached once this listener has taken the gesture, that is while swiping.
        if (isRepeat(e) || !swiping) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            drag(e.getX());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drag(e.getX());
            settle();
            endGesture();
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            recyclerView.removeCallbacks(longPressRunnable);
        }
    }

    private boolean isRepeat(MotionEvent e) {
        boolean repeat = e == lastEvent && e.getAction() == lastAction && e.getEventTime() == lastEventTime
                && e.getX() == lastX && e.getY() == lastY;
        lastEvent = e;
        lastAction = e.getAction();
        lastEventTime = e.getEventTime();
        lastX = e.getX();
        lastY = e.getY();
        return repeat;
    }

    private void startGesture(MotionEvent e) {
        endGesture();
        downX = e.getX();
        downY = e.getY();
        downTime = e.getEventTime();
        moved = false;
        longPressed = false;
        consumeTap = false;
        touchedRow = recyclerView.findChildViewUnder(downX, downY);
        if (openRow != null && openRow != touchedRow) {
            closeOpenRow();
            consumeTap = true;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildAt(i) != openRow) {
                closeRow(recyclerView.getChildAt(i));
            }
        }
        if (touchedRow != null && longClickable && rowLongClickListener != null) {
            recyclerView.postDelayed(longPressRunnable, longPressTimeout);
        }
    }

    private boolean trackMove(MotionEvent e) {
        float dx = e.getX() - downX;
        float dy = e.getY() - downY;
        if (touchedRow == null || moved || (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop)) {
            return false;
        }
        moved = true;
        recyclerView.removeCallbacks(longPressRunnable);
        if (longPressed || Math.abs(dx) <= Math.abs(dy) || !startSwipe()) {
            return false;
        }
        ViewParent parent = recyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        drag(e.getX());
        return true;
    }

    private boolean startSwipe() {
        swipeFg = touchedRow.findViewById(fgViewId);
        if (swipeFg == null) {
            return false;
        }
        View bg = touchedRow.findViewById(bgViewId);
        if (bg != null) {
            bg.setVisibility(View.VISIBLE);
        }
        // The options' extent decides how far and to which side the foreground slides.
        int width = touchedRow.getWidth();
        float left = width;
        float right = 0;
        for (int id : optionViewIds) {
            View option = touchedRow.findViewById(id);
            if (option != null && option.getVisibility() == View.VISIBLE) {
                RectF rect = rectInRow(option, touchedRow);
                left = Math.min(left, rect.left);
                right = Math.max(right, rect.right);
            }
        }
        if (right <= left) {
            minTranslation = -width;
            maxTranslation = 0;
        } else if (width - left <= right) {
            minTranslation = -(width - left);
            maxTranslation = 0;
        } else {
            minTranslation = 0;
            maxTranslation = right;
        }
        startTranslation = swipeFg.getTranslationX();
        swiping = true;
        return true;
    }

    private void drag(float x) {
        float translation = startTranslation + x - downX;
        swipeFg.setTranslationX(Math.max(minTranslation, Math.min(maxTranslation, translation)));
    }

    private void settle() {
        float openTranslation = minTranslation < 0 ? minTranslation : maxTranslation;
        if (Math.abs(swipeFg.getTranslationX()) > Math.abs(openTranslation) / 2) {
            swipeFg.setTranslationX(openTranslation);
            openRow = touchedRow;
        } else {
            closeRow(touchedRow);
            if (openRow == touchedRow) {
                openRow = null;
            }
        }
    }

    private boolean finishTap(MotionEvent e) {
        recyclerView.removeCallbacks(longPressRunnable);
        View row = touchedRow;
        boolean consume = consumeTap || longPressed;
        if (!consume && !moved && row != null && longClickable && rowLongClickListener != null
                && e.getEventTime() - downTime >= longPressTimeout) {
            // The long press timer did not get to run (no looper turn), but the press was long.
            performLongPress();
            consume = true;
        }
        endGesture();
        if (consume || moved || row == null) {
            return consume;
        }
        int position = recyclerView.getChildAdapterPosition(row);
        float x = e.getX() - row.getLeft() - row.getTranslationX();
        float y = e.getY() - row.getTop() - row.getTranslationY();
        if (row == openRow) {
            View option = optionUnder(row, x, y);
            closeOpenRow();
            if (option != null && position != RecyclerView.NO_POSITION) {
                option.performClick();
                if (swipeOptionsClickListener != null) {
                    swipeOptionsClickListener.onSwipeOptionClicked(option.getId(), position);
                }
            }
            return true;
        }
        if (rowClickListener != null && position != RecyclerView.NO_POSITION) {
            int independentId = independentViewUnder(row, x, y);
            if (independentId != View.NO_ID) {
                rowClickListener.onIndependentViewClicked(independentId, position);
            } else {
                rowClickListener.onRowClicked(position);
            }
        }
        return false;
    }

    private void performLongPress() {
        longPressed = true;
        int position = recyclerView.getChildAdapterPosition(touchedRow);
        if (position != RecyclerView.NO_POSITION) {
            rowLongClickListener.onRowLongClicked(position);
        }
    }

    private void endGesture() {
        recyclerView.removeCallbacks(longPressRunnable);
        touchedRow = null;
        swipeFg = null;
        swiping = false;
    }

    private void closeOpenRow() {
        if (openRow != null) {
            closeRow(openRow);
            openRow = null;
        }
    }

    private void closeRow(View row) {
        View fg = row.findViewById(fgViewId);
        if (fg != null) {
            fg.setTranslationX(0);
        }
        View bg = row.findViewById(bgViewId);
        if (bg != null) {
            bg.setVisibility(View.INVISIBLE);
        }
    }

    // An option view shown (not covered by the foreground) at x, y in the row's coordinates.
    private View optionUnder(View row, float x, float y) {
        View fg = row.findViewById(fgViewId);
        if (fg != null && rectInRow(fg, row).contains(x, y)) {
            return null;
        }
        for (int id : optionViewIds) {
            View option = row.findViewById(id);
            if (option != null && option.isShown() && rectInRow(option, row).contains(x, y)) {
                return option;
            }
        }
        return null;
    }

    private int independentViewUnder(View row, float x, float y) {
        for (int id : independentViewIds) {
            View view = row.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && rectInRow(view, row).contains(x, y)) {
                return id;
            }
        }
        return View.NO_ID;
    }

    // The bounds of a view inside row, in the row's coordinates, with translations applied.
    private static RectF rectInRow(View view, View row) {
        float left = 0;
        float top = 0;
        View current = view;
        while (current != null && current != row) {
            left += current.getLeft() + current.getTranslationX();
            top += current.getTop() + current.getTranslationY();
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
            if (current != null) {
                left -= current.getScrollX();
                top -= current.getScrollY();
            }
        }
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
