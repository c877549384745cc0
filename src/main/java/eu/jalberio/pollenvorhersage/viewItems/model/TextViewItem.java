package eu.jalberio.pollenvorhersage.viewItems.model;

/**
 * Item that holds a single text.
 */
public class TextViewItem extends ViewItem {

    private String text;

    /**
     * View type 14. The text is set once and never changed.
     */
    public TextViewItem(String text) {
        super(14);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
