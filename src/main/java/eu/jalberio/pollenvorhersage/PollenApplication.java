/*
 * Initialises the Dexter library once per process, from the application object's onCreate.
 */
package eu.jalberio.pollenvorhersage;

import android.app.Application;

import com.karumi.dexter.Dexter;

public class PollenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Dexter.initialize(this);
    }
}
