/*
 * Gives the widget host a list factory for the app widget whose ID arrives in the binding intent's
 * extras.
 */
package eu.jalberio.pollenvorhersage.appwidget.location;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LocationAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Bundle.getInt yields 0 when the widget ID extra is absent.
        return new LocationAppWidgetFactory(this.getApplicationContext(),
                intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
    }

}
