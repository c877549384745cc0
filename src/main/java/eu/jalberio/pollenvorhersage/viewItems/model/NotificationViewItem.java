/*
 * Holds one pollen notification setting for a list row tagged ViewType.NOTIFICATION. The pollen
 * name, column and location ID are fixed at construction. Only the threshold and the attached
 * ActionInlineViewItem can change afterwards.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class NotificationViewItem extends ViewItem {

    private String mPolleName;
    private String mPolleColumn;
    private int mThreshold;
    private int mLocationID;
    /**
     * Stays null until setActionInlineViewItem is called, so callers of getActionInlineViewItem
     * must handle null.
     */
    private ActionInlineViewItem mActionInlineViewItem;


    public NotificationViewItem(String mPolleName, String mPolleColumn, int mThreshold, int locationID) {
        super(ViewType.NOTIFICATION);
        this.mPolleName = mPolleName;
        this.mPolleColumn = mPolleColumn;
        this.mThreshold = mThreshold;
        this.mLocationID = locationID;
    }

    public String getPollename() {
        return mPolleName;
    }

    public String getPolleColumn() {
        return mPolleColumn;
    }

    public int getThreshold() {
        return mThreshold;
    }

    public void setThreshold(int mThreshold) {
        this.mThreshold = mThreshold;
    }

    public int getLocationID() {
        return mLocationID;
    }

    public ActionInlineViewItem getActionInlineViewItem() {
        return mActionInlineViewItem;
    }

    public void setActionInlineViewItem(ActionInlineViewItem mActionInlineViewItem) {
        this.mActionInlineViewItem = mActionInlineViewItem;
    }
}
