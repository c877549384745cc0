/*
 * Header row of type CALENDARHEADER: title, polle and columnPolle are fixed at construction. The
 * push flag and the click listener stay mutable. No constructor takes a listener, so
 * getOnClickListener returns null until setOnClickListener is called.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.view.View;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class CalendarHeaderViewItem extends ViewItem {

    private String title;
    private String columnPolle;
    private int polle;
    private boolean isPushActive;
    private View.OnClickListener onClickListener;

    public CalendarHeaderViewItem(String title, int polle, boolean isPushActive, String columnPolle) {
        super(ViewType.CALENDARHEADER);
        this.title = title;
        this.polle = polle;
        this.isPushActive = isPushActive;
        this.columnPolle = columnPolle;
    }

    public String getTitle() {
        return title;
    }
    public int getPolle() {
        return polle;
    }
    public String getColumnPolle(){
        return columnPolle;
    }

    public boolean isPushActive() {
        return isPushActive;
    }

    /**
     * Overwrites only the stored flag. Any view already showing this item changes only when
     * something reads isPushActive again.
     */
    public void setPushActive(boolean pushActive) {
        this.isPushActive = pushActive;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
