package eu.jalberio.pollenvorhersage.viewItems.model;

/**
 * Section title row, with view type 1.
 */
public class SubHeaderViewItem extends ViewItem {

    private String mTitle;

    public SubHeaderViewItem(String title) {
        super(1);
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
