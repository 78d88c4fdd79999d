package app.barcode3;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ListDiffCallback extends DiffUtil.Callback {

    private final List oldList;
    private final List newList;

    public ListDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity, not equality: equal but distinct objects count as different items, so they are
        // removed and inserted rather than moved.
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A null element in the old list throws here.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

}
