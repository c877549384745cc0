/*
 * Binds a pollen history row with a title and a bar chart. The constructor configures the chart
 * once through PollenManager and turns off touch. bind sets the title, attaches the item's click
 * listener to both the container and the chart, and swaps in the item's bar data.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHistoryViewItem;

public class PolleHistoryViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private LinearLayout container;
    private BarChart chart;

    public PolleHistoryViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
        container = (LinearLayout) itemView.findViewById(R.id.ll1);
        chart = (BarChart) itemView.findViewById(R.id.bc1);

        // custom bar chart config, on a fixed range of 0 to 8, so bar heights are comparable
        // across rows.
        new PollenManager(itemView.getContext()).setupBarChartPollenHistory(chart);
        chart.setTouchEnabled(false);
    }

    public void bind(PolleHistoryViewItem item) {
        // update views
        titleView.setText(item.getTitle());

        container.setOnClickListener(item.getOnClickListener());
        // The chart gets the same listener as the container, so both views lead to the same
        // handler.
        chart.setOnClickListener(item.getOnClickListener());

        // set bar data to graph chart
        chart.setData(item.getBarData());

        // Redraws the chart so the new data appears on a recycled row.
        chart.invalidate();

    }
}
