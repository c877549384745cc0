/*
 * Row of type CALENDARGRAPH carrying MPAndroidChart BarData and a click listener, both fixed at
 * construction with no setters.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.view.View;

import com.github.mikephil.charting.data.BarData;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class CalendarGraphViewItem extends ViewItem {

    private BarData barData;
    private View.OnClickListener mOnClickListener;

    public CalendarGraphViewItem(BarData barData, View.OnClickListener onClickListener) {
        super(ViewType.CALENDARGRAPH);
        this.barData = barData;
        this.mOnClickListener = onClickListener;
    }

    public BarData getBarData() {
        return barData;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
