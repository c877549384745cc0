/*
 * Row of type LOCATIONSUGGESTION with a title, an int location id and a click listener, all fixed
 * at construction. Getters return them unchanged.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.view.View;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class LocationSuggestionViewItem extends ViewItem {

    private View.OnClickListener onClickListener;
    private String title;
    private int locationId;

    public LocationSuggestionViewItem(String title, int locationId, View.OnClickListener onClickListener) {
        super(ViewType.LOCATIONSUGGESTION);
        this.title = title;
        this.locationId = locationId;
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getLocationId() {
        return locationId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
