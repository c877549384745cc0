/*
 * Row of type HEADER that carries only a title fixed at construction.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class HeaderViewItem extends ViewItem {

    private String mTitle;

    public HeaderViewItem(String title) {
        super(ViewType.HEADER);
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
