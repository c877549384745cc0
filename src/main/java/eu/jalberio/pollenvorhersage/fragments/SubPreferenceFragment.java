package eu.jalberio.pollenvorhersage.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

/**
 * Fragment for showing and handling preferences
 */
public class SubPreferenceFragment extends PreferenceFragmentCompat {

    private Context context;
    private PollenManager pollenManager;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        context = getActivity();

        // Built once per preference creation and reused in onPause.
        pollenManager = new PollenManager(context);

        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onPause() {
        // Runs on every pause. Polle that are already hidden get the same 0 update again each time
        // the screen is left.
        super.onPause();

        // disable push for every polle that is no longer shown
        if (!PreferenceConnector.getShowHasel(context)) {
            pollenManager.updatePushLocationsForPolle("hasel", 0);
            pollenManager.updatePushPollencalendarForPolle("hasel", 0);
        }

        if (!PreferenceConnector.getShowErle(context)) {
            pollenManager.updatePushLocationsForPolle("erle", 0);
            pollenManager.updatePushPollencalendarForPolle("erle", 0);
        }

        if (!PreferenceConnector.getShowBirke(context)) {
            pollenManager.updatePushLocationsForPolle("birke", 0);
            pollenManager.updatePushPollencalendarForPolle("birke", 0);
        }

        if (!PreferenceConnector.getShowGraeser(context)) {
            pollenManager.updatePushLocationsForPolle("graeser", 0);
            pollenManager.updatePushPollencalendarForPolle("graeser", 0);
        }

        if (!PreferenceConnector.getShowRoggen(context)) {
            pollenManager.updatePushLocationsForPolle("roggen", 0);
            pollenManager.updatePushPollencalendarForPolle("roggen", 0);
        }

        if (!PreferenceConnector.getShowBeifuss(context)) {
            pollenManager.updatePushLocationsForPolle("beifuss", 0);
            pollenManager.updatePushPollencalendarForPolle("beifuss", 0);
        }

        if (!PreferenceConnector.getShowAmbrosia(context)) {
            pollenManager.updatePushLocationsForPolle("ambrosia", 0);
            pollenManager.updatePushPollencalendarForPolle("ambrosia", 0);
        }

        if (!PreferenceConnector.getShowEsche(context)) {
            pollenManager.updatePushLocationsForPolle("esche", 0);
            pollenManager.updatePushPollencalendarForPolle("esche", 0);
        }

        // check if push is activated
        // if not, we have to check if there are still topics
        // available which needs to get unregistered
        // this can happen if the user selects locations for polle
        // and then deselects the polle for the settings
        // The pendingUnsubscription flag is only ever set to true here. This method never resets
        // it.
        if (!pollenManager.isPushLocationsActive() || !pollenManager.isPushPollencalendarActive()) {
            // set flag in preferences to fix this
            PreferenceConnector.setPreferenceBooleanValue(context, PreferenceConnector.KEY_PUSH_PENDINGUNSUBSCRIPTION, true);
        }
    }
}
