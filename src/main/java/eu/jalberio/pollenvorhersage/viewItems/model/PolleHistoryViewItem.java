/*
 * Bundles a title, a chart BarData set and a click listener for a list row tagged
 * ViewType.POLLEHISTORY. All three are set once in the constructor, with no null checks, and are
 * only read afterwards.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.view.View;

import com.github.mikephil.charting.data.BarData;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class PolleHistoryViewItem extends ViewItem {

    private String mTitle;
    private BarData barData;
    private View.OnClickListener mOnClickListener;
    public PolleHistoryViewItem(String title, BarData barData, View.OnClickListener onClickListener) {
        super(ViewType.POLLEHISTORY);
        mTitle = title;
        this.barData = barData;
        this.mOnClickListener = onClickListener;
    }
    public String getTitle() { return mTitle;}
    public BarData getBarData() { return barData; }
    public View.OnClickListener getOnClickListener() {return mOnClickListener;}

}
