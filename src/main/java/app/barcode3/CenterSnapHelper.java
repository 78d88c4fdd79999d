package app.barcode3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.milafen.paikkuri.R;

/**
 * Vertical snapping that moves the chosen view either to the container start or to its center,
 * whichever is the shorter move.
 */
public class CenterSnapHelper extends androidx.recyclerview.widget.LinearSnapHelper {

    /**
     * Created for the first layout manager seen and then reused.
     */
    private OrientationHelper verticalHelper;

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        // Example: start 100 and height 200 give a child center of 200. With padding 0 and total
        // space 1000 the container center is 500, so the distance is -300.
        final int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);

    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View view) {
        int[] out = new int[2];
        out[0] = 0;
        int distanceToStart = distanceToStart(view, getVerticalHelper(layoutManager));
        int distanceToCenter = distanceToCenter(layoutManager, view, getVerticalHelper(layoutManager));
        // The X distance is always 0. Ties go to centering.
        if (Math.abs(distanceToStart) < Math.abs(distanceToCenter))
            out[1] = distanceToStart;
        else
            out[1] = distanceToCenter;
        return out;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * No view snaps if it is within 80 px of the layout height or taller. No view snaps if its
     * view type equals R.layout.list_item_inactive_product. The edge view wins when its start
     * distance is smaller than the closest view's center distance.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {

        View closestView = super.findSnapView(layoutManager);

        // find the first visible view, or the one after it
        View edgeView = findEdgeVisibleView(layoutManager, getVerticalHelper(layoutManager));

        if (closestView == null)
            closestView = edgeView;

        if (edgeView != null && closestView != null) {
            int edgeDistanceToStart = distanceToStart(edgeView, getVerticalHelper(layoutManager));
            int closestDistanceToCenter = distanceToCenter(layoutManager, closestView, getVerticalHelper(layoutManager));
            if (Math.abs(edgeDistanceToStart) < Math.abs(closestDistanceToCenter))
                closestView = edgeView;
        }

        // Eliminate cases where we want to prevent snapping.
        if (closestView != null && layoutManager.getHeight() > 0 && closestView.getHeight() >= layoutManager.getHeight()-80)
            closestView = null;
        else if (closestView != null && layoutManager.getItemCount() > 0) {

            if (layoutManager.getItemViewType(closestView) == R.layout.list_item_inactive_product) {
                closestView = null;
            }

        }

        return closestView;
    }

    private View findEdgeVisibleView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;

            int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            // When the last item is fully visible, no edge view is chosen.
            boolean lastComplVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount()-1;

            if (firstPos != RecyclerView.NO_POSITION && !lastComplVisible) {

                View firstView = layoutManager.findViewByPosition(firstPos);

                // The first view counts if at least half of it shows. Example: height 200 with end
                // 120 is kept; with end 80 the next view is used.
                if (helper.getDecoratedEnd(firstView) >= helper.getDecoratedMeasurement(firstView) / 2 && helper.getDecoratedEnd(firstView) > 0) {
                    // view in first position is on or past half way mark of view's height => in view
                    return firstView;
                }
                else {
                    // first position is mostly out of view, so take the next one
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount()-1)
                        return null;

                    // May be null if that position is not laid out.
                    return layoutManager.findViewByPosition(firstPos+1);
                }
            }
        }

        return null;
    }
}
