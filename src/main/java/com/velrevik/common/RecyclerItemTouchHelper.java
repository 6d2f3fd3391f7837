/*
 * Handles swipes on a RecyclerView of PreBookingViewHolder rows. While a row is swiped, it paints
 * a green strip and a delete icon behind the row, slides the row by dX and fades it. When the
 * swipe completes, it passes the holder, direction and adapter position to the listener given at
 * construction. The callbacks cast the holder to PreBookingViewHolder, so the helper fits only
 * lists built from that adapter.
 */
package com.velrevik.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevik.fragment.PreBookingListFragment;
import com.velrevik.visitlog.R;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback{

    private RecyclerItemTouchHelperListener listener;
    private static final float ALPHA_FULL = 1.0f;
    private Context context;
    /**
     * dragDirs and swipeDirs are ItemTouchHelper direction flags handed to SimpleCallback, and the
     * listener receives each completed swipe; the Context is used to decode the icon and to
     * convert dp to pixels.
     */
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener, Context context) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true reports every drag as a completed move, though nothing in the adapter is
        // reordered here.
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final View foregroundView = ((PreBookingListFragment.PreBookingAdapter.PreBookingViewHolder) viewHolder).itemView;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((PreBookingListFragment.PreBookingAdapter.PreBookingViewHolder) viewHolder).itemView;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = ((PreBookingListFragment.PreBookingAdapter.PreBookingViewHolder) viewHolder).itemView;
        getDefaultUIUtil().clearView(foregroundView);
        // The default clearView resets the translation but not the alpha that onChildDraw set.
        foregroundView.setAlpha(ALPHA_FULL);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        View itemView = ((PreBookingListFragment.PreBookingAdapter.PreBookingViewHolder) viewHolder).itemView;

        // Green strip with a delete icon behind the row while it is swiped, row fades out as it moves
        Paint p = new Paint();
        Bitmap icon = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.delete_forever);

        p.setARGB(255, 0, 255, 0);
        // The strip runs from the row's left edge to x = dX, so with the row at left 0 a swipe of
        // dX = 200 covers 0 to 200.
        c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), p);
        // The icon sits 16 dp from the left edge and is centred vertically: with top 300, bottom
        // 420 and a 48 px icon, y = 300 + (120 - 48) / 2 = 336.
        c.drawBitmap(icon, (float) itemView.getLeft() + convertDpToPx(16),itemView.getTop() + ((float) itemView.getBottom() - (float) itemView.getTop() - icon.getHeight())/2,p);

        // Opacity falls linearly with distance, so on a 1080 px row dX = 540 gives 0.5 and a
        // full-width swipe gives 0.
        final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
        viewHolder.itemView.setAlpha(alpha);
        viewHolder.itemView.setTranslationX(dX);

    }

    private int convertDpToPx(int dp){
        // Scales by the screen's horizontal physical dpi over DENSITY_DEFAULT (160): at xdpi 320,
        // 16 dp gives 32 px.
        return Math.round(dp*(context.getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes; getAdapterPosition can return NO_POSITION
        // (-1), for instance while adapter updates are pending.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Delegates unchanged; the superclass maps relative START and END flags to LEFT or RIGHT
        // for the given layout direction.
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
}
