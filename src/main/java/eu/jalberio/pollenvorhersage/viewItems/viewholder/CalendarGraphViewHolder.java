package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarGraphViewItem;

/**
 * Bar chart row. The chart is configured once per holder, and bind only swaps the listener and the
 * data.
 */
public class CalendarGraphViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout container;
    private BarChart chart;

    public CalendarGraphViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.ll1);
        chart = (BarChart) itemView.findViewById(R.id.bc1);

        // custom bar chart config, on a fixed range of 0 to 5, so bar heights are on the same scale
        // in every row and don't follow each data set's maximum.
        new PollenManager(itemView.getContext()).setupBarChartPollenCalendar(chart);
        // The chart takes no touch gestures, so scaling and highlighting are off.
        chart.setTouchEnabled(false);

    }

    public void bind(CalendarGraphViewItem item) {

        // click listener is provided by the view item
        container.setOnClickListener(item.getOnClickListener());

        // set bar data to graph chart
        chart.setData(item.getBarData());

    }
}
