package eu.jalberio.pollenvorhersage.viewItems.model;

/**
 * ViewItem is an "abstract class" for the model of an list insert Item e.g. a Recyclerview.
 */

public class ViewItem {

    private int mViewType;

    /**
     * The view type is fixed at construction. Each subclass passes its own constant, e.g. 1 for
     * SubHeaderViewItem.
     */
    public ViewItem(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }
}
