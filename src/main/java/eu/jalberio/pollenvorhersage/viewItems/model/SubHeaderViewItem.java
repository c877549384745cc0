/*
 * Holds a single title for a list row tagged ViewType.SUBHEADER; the title cannot change after
 * construction.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class SubHeaderViewItem extends ViewItem {

    private String mTitle;

    public SubHeaderViewItem(String title) {
        super(ViewType.SUBHEADER);
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
