/*
 * Tags its text with ViewType.TEXT through the ViewItem constructor, so a list can choose this
 * row's layout by view type.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

/**
 * Item that holds a single text.
 */
public class TextViewItem extends ViewItem {

    private String text;

    public TextViewItem(String text) {
        super(ViewType.TEXT);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
