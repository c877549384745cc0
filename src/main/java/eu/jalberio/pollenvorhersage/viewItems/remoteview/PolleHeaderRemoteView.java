/*
 * Builds the header row of a pollen app widget from a PolleHeaderViewItem by filling the title and
 * day labels into the widgetviewitem_polleheader layout. Unlike the pollen rows, this header sets
 * no click intents.
 */
package eu.jalberio.pollenvorhersage.viewItems.remoteview;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHeaderViewItem;

public class PolleHeaderRemoteView {

    public static RemoteViews getView(Context context, PolleHeaderViewItem polleHeaderViewItem, boolean isThreeDayForecast) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widgetviewitem_polleheader);

        remoteView.setTextViewText(R.id.tv1, polleHeaderViewItem.getTitle());
        remoteView.setTextViewText(R.id.tv2, polleHeaderViewItem.getDateToday());
        remoteView.setTextViewText(R.id.tv3, polleHeaderViewItem.getDateTomorrow());

        // The third date column is shown only for a three-day forecast. Otherwise it is GONE,
        // matching pollen rows that hide their third icon under the same flag.
        if (isThreeDayForecast) {
            remoteView.setTextViewText(R.id.tv4, polleHeaderViewItem.getDateDayafterTo());
            remoteView.setViewVisibility(R.id.tv4, View.VISIBLE);
        }
        else {
            remoteView.setViewVisibility(R.id.tv4, View.GONE);
        }

        return remoteView;
    }
}
