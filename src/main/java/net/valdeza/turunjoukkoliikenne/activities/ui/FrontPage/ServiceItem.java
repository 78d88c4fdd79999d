/*
 * Holds one front-page service entry: its display text, icon resource, order, view type and the
 * favorite, move-handle and badge flags that the adapter changes in place. The Bundle constructor
 * fills every field except the badge ones from ATTR_ keys. Strings default to empty and numbers to
 * 0, so badge state starts off and comes only from the setters. equals matches items by tag and
 * then by every display field.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import android.os.Bundle;

import app.adapters.SortedItemAdapter;

public class ServiceItem implements SortedItemAdapter.SortedItem {

    private String name;
    private String tag;
    private String title;
    private String header;
    private String description;
    private int icon;
    private int order;
    private int viewType;
    private boolean favorite;
    private boolean showMove;
    private boolean hasBadge;
    private int badgeCount;

    public int getBadgeCount() {
        return badgeCount;
    }

    public boolean hasBadge() {
        return hasBadge;
    }

    /**
     * Empty-string defaults mean equals never meets a null string when a key is missing, but an
     * item left with an empty tag then equals nothing.
     */
    ServiceItem( Bundle bundle ) {
        this.setName(bundle.getString("ATTR_NAME", ""));
        this.setTag(bundle.getString("ATTR_TAG", ""));
        this.setTitle(bundle.getString("ATTR_TITLE", ""));
        this.setHeader(bundle.getString("ATTR_HEADER", ""));
        this.setDescription(bundle.getString("ATTR_DESCRIPTION", ""));
        this.setIcon(bundle.getInt("ATTR_ICON", 0));
        this.setOrder(bundle.getInt("ATTR_ORDER", 0));
        this.setFavorite(bundle.getBoolean("ATTR_FAVORITE", false));
        this.setViewType(bundle.getInt("ATTR_VIEW_TYPE", 0));
        this.setShowMove(bundle.getBoolean("ATTR_SHOW_MOVE", false));
    }

    public String getDescription() {
        return this.description;
    }

    public int getIcon() {
        return this.icon;
    }

    public int getOrder() {
        return this.order;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        ServiceItem other = (ServiceItem) o;
        // The empty-tag check runs before any field comparison, so an empty-tagged item is unequal
        // to every item, itself included; two items both tagged "" return false here.
        if (this.tag.isEmpty() || other.tag.isEmpty() || !this.tag.equals(other.tag)) return false;

        // hasBadge and badgeCount are not compared, so two items that differ only in badge state
        // are equal.
        return this.favorite == other.favorite &&
                this.showMove == other.showMove &&
                this.name.equals(other.name) &&
                this.title.equals(other.title) &&
                this.header.equals(other.header) &&
                this.description.equals(other.description) &&
                this.icon == other.icon &&
                this.order == other.order &&
                this.viewType == other.viewType;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTitle() {
        return this.title;
    }

    public int getViewType() {
        return this.viewType;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public boolean isShowMove() {
        return this.showMove;
    }

    public void setBadgeCount(int c) { this.badgeCount = c; }

    public void setHasBadge(boolean b) { this.hasBadge = b; }

    public void setDescription(String description) { this.description = description; }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setShowMove(boolean showMove) {
        this.showMove = showMove;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
