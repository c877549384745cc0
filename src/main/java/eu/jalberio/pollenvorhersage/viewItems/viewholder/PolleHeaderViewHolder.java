package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHeaderViewItem;

/**
 * Header above the pollen rows: a title and one date per forecast day.
 */
public class PolleHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView tv1, tv2, tv3, tv4;

    public PolleHeaderViewHolder(View itemView) {
        super(itemView);
        tv1 = (TextView) itemView.findViewById(R.id.tv1);
        tv2 = (TextView) itemView.findViewById(R.id.tv2);
        tv3 = (TextView) itemView.findViewById(R.id.tv3);
        tv4 = (TextView) itemView.findViewById(R.id.tv4);
    }

    public void bind(boolean isThreeDayForecast, PolleHeaderViewItem item) {
        tv1.setText(item.getTitle());
        tv2.setText(item.getDateToday());
        tv3.setText(item.getDateTomorrow());

        // Same rule as the third icon of PolleViewHolder, so the header and the rows line up.
        if (isThreeDayForecast) {
            tv4.setText(item.getDateDayafterTo());
            tv4.setVisibility(View.VISIBLE);
        } else tv4.setVisibility(View.GONE);
    }
}
