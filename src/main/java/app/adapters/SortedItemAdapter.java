/*
 * Keeps RecyclerView rows in an androidx SortedList ordered by a comparator from the caller, and
 * turns each insert, remove, move and change that the list reports into the matching adapter
 * notify call. Subclasses decide item identity and content equality through two abstract methods,
 * which the list's callback consults. Edits are queued on a BatchEditor from beginEdit and applied
 * only on commit, inside one batched update. Binding reads the item at a position and hands it to
 * a view holder, which records the item before running its own onBind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SortedItemAdapter extends RecyclerView.Adapter<SortedItemAdapter.SortedItemViewHolder> {

    private final LayoutInflater inflater;
    private final Comparator<SortedItem> comparator;
    /**
     * Sole backing store: getItemCount, getItem, findAll and bindItem all index into it, so
     * adapter positions are SortedList positions.
     */
    private final SortedList<SortedItem> sortedList;

    public SortedItemAdapter(Context context, Class<? extends SortedItem> modelClass, Comparator<SortedItem> comparator) {
        this.inflater = LayoutInflater.from(context);
        this.comparator = comparator;
        // SortedList uses the class to allocate its backing arrays, so every item added later must
        // be an instance of modelClass; the cast to Class<SortedItem> is unchecked.
        this.sortedList = new SortedList<>((Class<SortedItem>) modelClass, new SortedList.Callback<SortedItem>() {
            @Override
            public int compare(SortedItem o1, SortedItem o2) {
                // The same comparator presorts lists in addAll, so the presort order and the
                // list's own order agree.
                return comparator.compare(o1, o2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(SortedItem oldItem, SortedItem newItem) {
                return SortedItemAdapter.this.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(SortedItem item1, SortedItem item2) {
                return SortedItemAdapter.this.areItemsTheSame(item1, item2);
            }
        });
    }

    /**
     * Each call returns a new editor with its own empty queue; the list is untouched until that
     * editor's commit runs.
     */
    public final BatchEditor beginEdit() {
        return new BatchEditorImpl();
    }

    /**
     * Visits every position in sorted order, so matches come back in list order; an empty list or
     * no matches gives an empty list.
     */
    public final List<SortedItem> findAll(ItemMatcher<SortedItem> selector) {
        List<SortedItem> matchingItems = new ArrayList<>();

        final int count = sortedList.size();
        for (int position = 0; position < count; ++position) {
            SortedItem item = sortedList.get(position);
            if (selector.matches(item)) {
                matchingItems.add(item);
            }
        }

        return matchingItems;
    }

    @Override
    public final int getItemCount() {
        return sortedList.size();
    }

    public final SortedItem getItem(int position) {
        return sortedList.get(position);
    }

    /**
     * SortedList asks this when an added item compares equal to a stored one; true makes it
     * replace the stored entry instead of inserting a second row.
     */
    protected abstract boolean areItemsTheSame(
            SortedItem item1,
            SortedItem item2
    );

    /**
     * Asked only for pairs already judged the same item; false makes SortedList report onChanged,
     * which reaches notifyItemRangeChanged.
     */
    protected abstract boolean areContentsTheSame(
            SortedItem oldItem,
            SortedItem newItem
    );

    /**
     * The position must be inside 0..size-1, since SortedList.get throws outside that range.
     */
    public final void bindItem(SortedItemViewHolder holder, int position) {
        final SortedItem item = sortedList.get(position);
        holder.bind(item);
    }

    @Override
    public void onBindViewHolder(SortedItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public static abstract class SortedItemViewHolder<T extends SortedItem> extends RecyclerView.ViewHolder {

        private SortedItem item;

        public SortedItemViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onBind(T item);

        /**
         * Stores the item first so it is already set while the subclass's onBind runs.
         */
        public final void bind(T item) {
            this.item = item;
            this.onBind(item);
        }
    }

    public interface SortedItem {

    }

    /**
     * Each method only queues an operation and returns the same editor for chaining; queued
     * operations run in call order on commit.
     */
    public interface BatchEditor {

        public BatchEditor addAll(List<SortedItem> items);

        public BatchEditor replaceAll(List<SortedItem> items);

        public BatchEditor clear();

        void commit();
    }

    public interface ItemMatcher<T> {

        boolean matches(T item);
    }

    private interface BatchOperation {

        void apply(SortedList<SortedItem> list);
    }

    private class BatchEditorImpl implements BatchEditor {
        private final List<BatchOperation> pendingOps = new ArrayList<BatchOperation>();

        @Override
        public BatchEditor addAll(final List<SortedItem> items) {
            this.pendingOps.add(new BatchOperation() {
                @Override
                public void apply(SortedList<SortedItem> list) {
                    // Sorts the list that was passed in, in place, with the adapter's comparator
                    // before SortedList merges it.
                    Collections.sort(items, SortedItemAdapter.this.comparator);
                    sortedList.addAll(items);
                }
            });
            return this;
        }

        @Override
        public BatchEditor replaceAll(final List<SortedItem> items) {
            pendingOps.add(new BatchOperation() {
                @Override
                public void apply(SortedList<SortedItem> list) {
                    // Drop the items missing from the new list, then add the new ones
                    List<SortedItem> toRemove = findAll(new ItemMatcher<SortedItem>() {
                        @Override
                        public boolean matches(SortedItem item) {
                            // contains compares with equals, not areItemsTheSame, so an old item
                            // is kept only when equals matches an entry of the new list.
                            return !items.contains(item);
                        }
                    });

                    // Walks the collected items from last to first; each remove finds its item
                    // again in the sorted list by searching with the comparator.
                    for (int i = toRemove.size() - 1; i >= 0; --i) {
                        SortedItem item = toRemove.get(i);
                        sortedList.remove(item);
                    }

                    // Items that were kept are matched through areItemsTheSame and replaced in
                    // place, so they are not added as a second row.
                    sortedList.addAll(items);
                }
            });
            return this;
        }

        @Override
        public BatchEditor clear() {
            this.pendingOps.add(new BatchOperation() {
                @Override
                public void apply(SortedList<SortedItem> list) {
                    sortedList.clear();
                }
            });
            return this;
        }

        public void commit() {
            // Between beginBatchedUpdates and endBatchedUpdates SortedList holds back its
            // callbacks and sends merged notify calls at the end, so several queued operations
            // reach the RecyclerView as one update.
            sortedList.beginBatchedUpdates();

            for (BatchOperation op : pendingOps) {
                op.apply(sortedList);
            }

            sortedList.endBatchedUpdates();
            // Emptying the queue after applying means a second commit on the same editor does not
            // rerun the earlier operations.
            this.pendingOps.clear();
        }

    }

}
