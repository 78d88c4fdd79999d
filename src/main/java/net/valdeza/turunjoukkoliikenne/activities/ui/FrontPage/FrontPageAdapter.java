/*
 * Feeds the front-page service cards to a RecyclerView through SortedItemAdapter. It keeps the
 * full list in items and a filtered copy in visibleItems, which applyFilter hands to the base
 * adapter through beginEdit().replaceAll().commit(). The badge and move-handle updaters look items
 * up by tag, change them in place, then ask for a rebind of every row. ServiceViewHolder binds one
 * ServiceItem to the inflated layout, toggles and saves the favorite flag, and passes card clicks
 * to the ItemClickListener. setClickListener must run before holders are created, because each
 * holder keeps the listener it was given. ItemTouchCallback drives reordering through moveItem.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.milafen.paikkuri.R;

import app.MilaFen;

import app.adapters.SortedItemAdapter;

import app.databinding.ServicesListItemBinding;

public class FrontPageAdapter extends SortedItemAdapter implements ItemTouchCallback.SwipeListener
{
    private FrontPageActivity activity;
    private ItemClickListener clickListener;
    /**
     * Full, unfiltered list as passed in; findItemByTag, moveItem and setShowMoveForAll work on
     * this list, not on what is currently displayed.
     */
    private final List items;
    private boolean showMoveHandle = false;
    private boolean selectionEnabled = false;
    /**
     * 0 means list mode and 1 grid mode, as isListMode and isGridMode read it; any other value
     * matches neither.
     */
    private int viewMode = 0;


    /**
     * Matches items whose favorite flag is set; every item passed in must be a ServiceItem or the
     * cast throws ClassCastException.
     */
    protected final ItemMatcher favoriteFilter = new ItemMatcher()
    {
        @Override
        public boolean matches( Object item )
        {
            return isFavorite( (ServiceItem) item );
        }


        public boolean isFavorite( ServiceItem item )
        {
            return item.isFavorite();
        }
    };


    /**
     * visibleItems starts as a copy of all items, so nothing is filtered until applyFilter runs;
     * the items themselves are not given to the base adapter here, applyFilter or updateItems does
     * that.
     */
    public FrontPageAdapter(FrontPageActivity activity, Context context, Comparator comparator, List items)
    {
        super(context, ServiceItem.class, comparator);
        this.activity = activity;
        this.items = items;
        this.visibleItems = new ArrayList<>(items);
    }


    private List<ServiceItem> visibleItems;


    /**
     * Linear scan of the full list that returns the first item whose tag equals the argument, or
     * null if none does; Objects.equals lets a null tag match only a null argument.
     */
    private ServiceItem findItemByTag(String tag) {
        for (ServiceItem item : (List<ServiceItem>)items) {
            if (Objects.equals(item.getTag(), tag)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Favorites-only filtering follows the activity's edit mode, so applyFilter keeps only
     * favorites while isEditMode() is true.
     */
    private boolean isFavoritesOnly()
    {
        return this.activity.isEditMode();
    }


    /**
     * Rebuilds visibleItems from the full list each time; for example, with items A (favorite), B
     * and C (favorite) and edit mode on, visibleItems becomes [A, C].
     */
    public void applyFilter()
    {
        visibleItems.clear();

        if ( isFavoritesOnly() ) {
            for ( ServiceItem item : (List<ServiceItem>)items ) {
                if ( item.isFavorite() )
                    visibleItems.add( item );
            }
        } else {
            visibleItems.addAll( items );
        }

        // A fresh ArrayList is passed so later clears of visibleItems do not change the list the
        // base adapter received.
        beginEdit().replaceAll( new ArrayList<>( visibleItems ) ).commit();
    }



    /**
     * Rebinds every row because the item's position is not tracked, and does nothing if no item
     * has this tag; the count is only shown while that item's hasBadge is true (see
     * updateServiceInfoAlert).
     */
    public void setServiceInfoBadgeCount( int c ) {
        ServiceItem item = findItemByTag("TYPE_SERVICE_INFO");
        if ( item != null ) {
            item.setBadgeCount( c );
            notifyItemRangeChanged( 0, getItemCount() );
        }
    }



    /**
     * ItemTouchCallback.getMovementFlags enables no swipe directions, so no action is taken here.
     */
    @Override
    public void onItemSwiped(int position) {}



    /**
     * ServiceItem.equals leaves out the badge fields, so badge changes reach the views through the
     * explicit notifyItemRangeChanged calls in the updaters.
     */
    @Override
    protected boolean areContentsTheSame(SortedItem oldItem, SortedItem newItem) {
        return isSameItem( (ServiceItem)oldItem, (ServiceItem)newItem );
    }


    /**
     * Rows are matched by tag; areContentsTheSame then decides whether a matched row needs
     * rebinding.
     */
    @Override
    protected boolean areItemsTheSame(SortedItem oldItem, SortedItem newItem) {
        return isSameTag( (ServiceItem)oldItem, (ServiceItem)newItem );
    }


    @Override
    public int getItemViewType(int position) {
        ServiceItem item = (ServiceItem) getItem(position);
        // Falls back to view type 1 when getItem returns null; otherwise it uses the item's own
        // type, which applyViewType sets to the view mode.
        return (item != null) ? item.getViewType() : 1;
    }


    protected boolean isSameItem(ServiceItem item1, ServiceItem item2) {
        return item1.equals( item2 );
    }


    /**
     * Two items with equal tags, including two empty tags, count as the same row here even though
     * isSameItem calls empty-tagged items different.
     */
    protected boolean isSameTag(ServiceItem item1, ServiceItem item2) {
        return item1.getTag().equals( item2.getTag() );
    }


    public int getViewMode() { return this.viewMode; }


    public boolean isGridMode() {
        return getViewMode() == 1;
    }


    public boolean isListMode() {
        return getViewMode() == 0;
    }


    /**
     * Every view type inflates the same layout; list and grid differ only in which secondary views
     * bindItem hides.
     */
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ServicesListItemBinding binding = ServicesListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        return new ServiceViewHolder( binding, this.clickListener );
    }


    /**
     * Swaps two entries of the full list and reports the move. Positions outside the list,
     * including NO_POSITION (-1), return false so the drag step is refused. Example: moveItem(2,
     * 3) on [A, B, C, D] gives [A, B, D, C].
     */
    public boolean moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return false;
        }

        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
        return true;
    }


    public void setShowMoveHandle(boolean enabled) {
        this.showMoveHandle = enabled;
    }


    /**
     * Also passes the mode to the consumer session's setGridDisplayType; it neither changes item
     * view types nor rebinds rows.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        MilaFen.getInstance().getConsumerSession().setGridDisplayType(viewMode);
    }


    public interface ItemClickListener {
        void onItemClick(ServiceItem item);
    }


    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Sets the view mode, then stamps it on every item the base adapter currently holds and
     * returns those same objects in order, ready for updateItems. Rows are not rebound here, and
     * items filtered out of view keep their old view type.
     */
    public List applyViewType(int viewMode) {
        List filteredItems = new ArrayList();

        this.setViewMode( viewMode );

        for ( int i = 0; i < getItemCount(); i++ ) {
            ServiceItem item = (ServiceItem) getItem(i);
            item.setViewType( viewMode );
            filteredItems.add( item );
        }
        return filteredItems;
    }



    /**
     * Sets the TYPE_ACCOUNT item's badge flag and count, then rebinds all rows; bindItem picks
     * that badge's color from whether the session requires a PIN.
     */
    public void updateAccountBadge( boolean hasBadge, int warningCount ) {

        ServiceItem item = findItemByTag("TYPE_ACCOUNT");

        if (item != null) {
            item.setHasBadge( hasBadge );
            item.setBadgeCount( warningCount );

            notifyItemRangeChanged( 0, getItemCount() );
        }
    }


    /**
     * Flags every item in the full list, filtered-out ones included, so the handle state carries
     * through applyFilter; a showMove item also ignores card clicks in onCardClick.
     */
    public void setShowMoveForAll( boolean b ) {
        for ( int i = 0; i < items.size(); i++ ) {
            ServiceItem item = (ServiceItem) items.get(i);
            item.setShowMove( b );
        }
        notifyItemRangeChanged( 0, getItemCount() );
    }


    /**
     * Changes only the badge flag; the number shown comes from setServiceInfoBadgeCount.
     */
    public void updateServiceInfoAlert( boolean hasAlerts ) {
        ServiceItem item = findItemByTag("TYPE_SERVICE_INFO");
        if (item != null) {
            item.setHasBadge( hasAlerts );

            notifyItemRangeChanged( 0, getItemCount() );
        }
    }

    /**
     * Rebinds the first items.size() rows whatever the replace decided, so in-place changes such
     * as those from applyViewType still reach the views.
     */
    public void updateItems( List items ) {

        beginEdit().replaceAll( items ).commit();

        notifyItemRangeChanged( 0, items.size() );
    }


    /**
     * One inflated card; its click listener is fixed when the holder is created.
     */
    public static class ServiceViewHolder extends SortedItemViewHolder
    {
        private final ServicesListItemBinding binding;
        private final ItemClickListener clickListener;

        public ServiceViewHolder(ServicesListItemBinding binding, ItemClickListener clickListener) {
            super( binding.getRoot() );
            this.binding = binding;
            this.clickListener = clickListener;
        }


        @Override
        protected void onBind( SortedItem item ) {
            bindItem( (ServiceItem) item );
        }


        /**
         * Runs on every bind of a possibly recycled holder, so it resets each view it touches and
         * reinstalls listeners that capture the current item.
         */
        protected void bindItem( ServiceItem item )
        {
            Context context = binding.serviceItemDisplayIcon.getContext();
            binding.serviceItemDisplayIcon.setImageDrawable( ContextCompat.getDrawable(context, item.getIcon()));

            CardView card          = binding.servicesListCard;
            View     favoriteIcon  = binding.favoriteIconLayout;

            binding.servicesItemDisplayText.setText( item.getTitle() );
            binding.servicesItemDescriptionText.setText( item.getDescription() );

            // View type 0 (list) shows the divider, description and arrow; any other value, such
            // as grid 1, hides them.
            if ( item.getViewType() != 0 ) {
                hideSecondaryViews();
            } else {
                showSecondaryViews();
            }

            if ( item.hasBadge() ) {

                binding.alertTagLayout.setVisibility(View.VISIBLE);

                int count = item.getBadgeCount();

                binding.alertTagNumber.setText( String.valueOf(count) );

                // Only the account badge changes color: it takes the seen-badge color while the
                // session requires a PIN, and every other badge uses the normal alert color.
                if ( Objects.equals( item.getTag(), "TYPE_ACCOUNT" ) ) {
                    if (MilaFen.getInstance().getConsumerSession().isPinRequired())
                        binding.alertTag.setColorFilter( ContextCompat.getColor(context, R.color.frontpage_seen_alert_badge_color), PorterDuff.Mode.SRC_IN);
                    else
                        binding.alertTag.setColorFilter( ContextCompat.getColor(context, R.color.frontpage_alert_badge_color), PorterDuff.Mode.SRC_IN);
                } else {
                    binding.alertTag.setColorFilter( ContextCompat.getColor(context, R.color.frontpage_alert_badge_color), PorterDuff.Mode.SRC_IN);
                }
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not a
                // badge shows.
                binding.alertTagLayout.setVisibility(View.INVISIBLE);
            }


            favoriteIcon.setOnClickListener( v -> onFavoriteClick( item, context, v ) );
            card.setOnClickListener( v -> onCardClick( item, card, context, v ) );
            updateFavoriteColors( context, item.isFavorite() );
            // performClickOnTouch returns true, so itemView consumes the whole gesture and its
            // click fires on ACTION_DOWN rather than on release.
            itemView.setOnTouchListener( (v, event) -> performClickOnTouch( v, event ) );

            setIndicatorVisible( item.isShowMove() );
        }


        private static void clearForeground( CardView card ) {
            card.setForeground( null );
        }


        private static boolean performClickOnTouch( View v, MotionEvent event ) {
            if ( event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
                v.performClick();
            }
            return true;
        }


        private void onFavoriteClick( ServiceItem item, Context context, View v ) {
            toggleFavorite(item, context);
        }


        /**
         * Ignored when no listener is set, while move handles are shown, or once the holder is no
         * longer bound to a position. After forwarding, it overlays a foreground drawable and
         * clears it 200 ms later on the main looper.
         */
        private void onCardClick( ServiceItem item, CardView card, Context context, View v ) {
            if (clickListener == null) {
                return;
            }

            if ( item.isShowMove() ) {
                return;
            }

            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION ) {
                return;
            }

            clickListener.onItemClick( item );

            card.setForeground(ContextCompat.getDrawable(context, R.drawable.list_item_transparent_background));
            new Handler(Looper.getMainLooper()).postDelayed(() -> clearForeground(card), 200);
        }


        /**
         * Stored per tag under the key "favorite" + tag in the private service_pref file, so items
         * with equal tags share one key; apply() writes asynchronously.
         */
        private void saveFavorite(ServiceItem item, Context context) {
            SharedPreferences sharedpreferences = context.getSharedPreferences("service_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("favorite" + item.getTag(), item.isFavorite());
            editor.apply();
        }


        private void setIndicatorVisible( boolean visible ) {

            if ( visible ) {
                binding.adjustPositionIcon.setVisibility(View.VISIBLE);
            } else {
                binding.adjustPositionIcon.setVisibility(View.GONE);
            }
        }


        /**
         * Changes the item in place without notifying the adapter; only this holder's icon colors
         * are refreshed.
         */
        private void toggleFavorite(ServiceItem item, Context context) {
            item.setFavorite(!item.isFavorite());
            saveFavorite(item, context);
            updateFavoriteColors(binding.favoriteIconContent.getContext(), item.isFavorite());
        }


        /**
         * A favorite gets a pink fill and outline; a non-favorite gets a transparent fill with an
         * outline in the list icon color.
         */
        private void updateFavoriteColors(Context context, boolean isFav) {
            int contentColor, outlineColor;

            if (isFav) {
                contentColor = ContextCompat.getColor(context, R.color.favorite_pink);
                outlineColor = ContextCompat.getColor(context, R.color.favorite_pink);
            } else {
                contentColor = ContextCompat.getColor(context, R.color.transparent);
                outlineColor = ContextCompat.getColor(context, R.color.frontpage_list_item_icon_color);
            }

            binding.favoriteIconContent.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
            binding.favoriteIconOutline.setColorFilter(outlineColor, PorterDuff.Mode.SRC_IN);
        }


        public void showSecondaryViews() {
            binding.servicesItemDivider.setVisibility(View.VISIBLE);
            binding.servicesItemDescription.setVisibility(View.VISIBLE);
            binding.actionArrowIcon.setVisibility(View.VISIBLE);
        }

        public void hideSecondaryViews() {
            binding.servicesItemDivider.setVisibility(View.GONE);
            binding.servicesItemDescription.setVisibility(View.GONE);
            binding.actionArrowIcon.setVisibility(View.GONE);
        }
    }
}
