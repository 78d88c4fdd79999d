/*
 * Lets ItemTouchHelper reorder front-page cards by dragging, sending each step to
 * FrontPageAdapter.moveItem and any swipe to the SwipeListener. setAdapter must be called before
 * movement is enabled, because getMovementFlags and onMove use the adapter without a null check.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface SwipeListener {
        void onItemSwiped(int position);
    }

    private final SwipeListener listener;

    private FrontPageAdapter adapter;
    private boolean movementEnabled;

    public ItemTouchCallback(SwipeListener listener) {
        this.listener = listener;
    }

    public void setMovementEnabled(boolean movementEnabled) {
        this.movementEnabled = movementEnabled;
    }

    public void setAdapter(FrontPageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With movement off it returns 0, so no drag starts. Grid mode allows dragging in four
        // directions and list mode only vertically; swipe flags are 0 in both.
        if (!movementEnabled) return 0;

        int dragFlags = adapter.isGridMode()
                ? (ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
                : (ItemTouchHelper.UP | ItemTouchHelper.DOWN);

        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Keeps ItemTouchHelper's default, under which a drag starts on long press.
        return super.isLongPressDragEnabled();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Absolute positions can be NO_POSITION while the layout is changing; moveItem refuses
        // those by returning false.
        int from = viewHolder.getAbsoluteAdapterPosition();
        int to = target.getAbsoluteAdapterPosition();

        return adapter.moveItem(from, to);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAbsoluteAdapterPosition());
    }
}
