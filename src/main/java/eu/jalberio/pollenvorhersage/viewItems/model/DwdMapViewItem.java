/*
 * Row of type DWDMAP whose title, subtitle and url are fixed at construction. The loaded flag is
 * its only mutable state.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class DwdMapViewItem extends ViewItem {

    private String title;
    private String subtitle;
    private String url;
    private boolean loaded;

    public DwdMapViewItem(String title, String subtitle, String url) {
        super(ViewType.DWDMAP);
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        // loaded starts false for every new item, and only setLoaded changes it.
        this.loaded = false;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
