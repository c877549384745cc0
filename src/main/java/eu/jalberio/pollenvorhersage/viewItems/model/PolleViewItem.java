/*
 * Wraps one JPolle for a list row tagged ViewType.POLLE; the constructor sets it and getJPolle
 * returns it unchanged.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolle;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class PolleViewItem extends ViewItem {

    private JPolle mJPolle;
    public PolleViewItem(JPolle jPolle) {
        super(ViewType.POLLE);
        mJPolle = jPolle;
    }

    public JPolle getJPolle() {
        return mJPolle;
    }

}
