package eu.jalberio.pollenvorhersage.utilities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

public class AdapterUtils {

    /**
     * This method returns the item view of the RecyclerView that contains the given view
     *
     * @param view view, which is child of a ViewHolder from RecyclerView
     * @return the view whose parent is a RecyclerView, or null if there is none
     */
    public static View findParentViewHolderItemView (View view) {
        final ViewParent parent = view.getParent();

        final View parentItemView;
        // Walks up the parents; the first view whose parent is the RecyclerView is the item view.
        // Reaching a parent that is not a View returns null.
        if (parent instanceof RecyclerView) {
            parentItemView = view;
        } else if (parent instanceof View) {
            parentItemView = findParentViewHolderItemView((View) parent);
        } else {
            parentItemView = null;
        }
        return parentItemView;
    }
}
