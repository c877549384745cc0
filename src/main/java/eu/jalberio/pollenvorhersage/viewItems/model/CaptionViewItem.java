/*
 * Row of type CAPTION holding a title and the int mDrawableCaption, both fixed at construction and
 * read back unchanged.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class CaptionViewItem extends ViewItem {

    private String mTitle;
    private int mDrawableCaption;

    public CaptionViewItem(String title, int drawableCaption) {
        super(ViewType.CAPTION);
        this.mTitle = title;
        this.mDrawableCaption = drawableCaption;
    }

    public String getTitle() {
        return mTitle;
    }
    public int getDrawableCaption() {
        return mDrawableCaption;
    }

}
