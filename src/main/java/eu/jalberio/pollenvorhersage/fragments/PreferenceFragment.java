/*
 * Builds the settings screen from the preferences XML and attaches click handlers that pick a
 * daily reminder time, choose a notification sound, reset the local database, contact by mail,
 * open the store listing, and show changelog and license dialogs. Values are read and written
 * through PreferenceConnector. The chosen sound comes back asynchronously through onActivityResult
 * under REQUEST_CODE_PICK_NOTIFICATIONSOUND. The changelog and license dialogs each store their
 * PollenAdapter in licenseAdapter, and the collapsible license rows use that shared field to
 * insert or remove their detail items. When the screen pauses, push settings of hidden pollen
 * types are cleared and a pending-unsubscription flag may be raised.
 */
package eu.jalberio.pollenvorhersage.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.gcm.GCMManager;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionInlineViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.TextViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import picker.ugurtekbas.com.Picker.Picker;
import picker.ugurtekbas.com.Picker.TimeChangedListener;

public class PreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Request code that onActivityResult matches to recognise the ringtone picker result; the
     * value only has to stay distinct from any other request code this fragment uses.
     */
    private static final int REQUEST_CODE_PICK_NOTIFICATIONSOUND = 0;
    /**
     * Taken from the preference manager in onCreatePreferences and used for every preference read
     * and write, so no method that touches preferences works before that call.
     */
    private Context context;
    /**
     * Host activity cast to MainActivity; dialogs are built on it and its getDisplayHeight sizes
     * the dialog lists, so the fragment only works inside that activity.
     */
    private MainActivity mainActivity;
    private PollenManager pollenManager;
    /**
     * Adapter of whichever changelog or license dialog was opened last; it is replaced on every
     * opening, and the expand and collapse handlers of the license rows read it only when clicked,
     * so they act on the dialog currently built.
     */
    private PollenAdapter licenseAdapter;


    /**
     * Runs once when the preference screen is created: it fills the fields first, then inflates
     * the XML, then looks up each preference by key and attaches its handler.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Must be set before PollenManager is built and before any listener runs, because all of
        // them read this field.
        this.context = getPreferenceManager().getContext();
        this.mainActivity = (MainActivity) getActivity();
        this.pollenManager = new PollenManager(context);

        // Has to come before every findPreference call below; a key missing from the XML would
        // make findPreference return null and the following setOnPreferenceClickListener call
        // would throw.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        Preference preferenceReminderNotification = findPreference(PreferenceConnector.KEY_REMINDERNOTIFICATIONTIMEPICKER);
        preferenceReminderNotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Chooses between two time pickers: on API 14 and later the radial
                // TimePickerDialog is shown, on older versions a MaterialDialog holding a Picker
                // view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // The dialog opens at the current wall-clock time, not at the stored reminder
                    // time.
                    GregorianCalendar now = new GregorianCalendar();
                    // Hour and minute are stored only when the user confirms, then the summary is
                    // rebuilt from the stored values.
                    TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                                    PreferenceConnector.setPreferenceIntValue(context, PreferenceConnector.KEY_REMINDERNOTIFICATIONHOUR, hourOfDay);
                                    PreferenceConnector.setPreferenceIntValue(context, PreferenceConnector.KEY_REMINDERNOTIFICATIONMINUTE, minute);
                                    updateReminderPreference();
                                }
                            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                            true);
                    // Shown through the framework fragment manager of the activity rather than the
                    // support one, because that is the manager this dialog class is shown with
                    // here.
                    tpd.show(mainActivity.getFragmentManager(), "timePicker");

                } else {
                    // Fallback for API levels below 14; the title literal is the German prompt to
                    // choose the alarm time.
                    MaterialDialog timeDialog = new MaterialDialog.Builder(mainActivity)
                                .title("W\u00e4hlen Sie die Alarmzeit")
                                .positiveText(R.string.ok)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                                        // The positive button only refreshes the summary; the
                                        // picker listener below has already written hour and
                                        // minute.
                                        updateReminderPreference();
                                    }
                                })
                                .customView(R.layout.dialog_timepicker, false)
                                .build();

                    // getCustomView is available only after build(), so the Picker lookup must
                    // follow it.
                    Picker picker = (Picker) timeDialog.getCustomView().findViewById(R.id.tp1);
                    // Unlike the radial dialog, this listener writes hour and minute on every
                    // change of the dial, before any button is pressed.
                    picker.setTimeChangedListener(new TimeChangedListener() {

                        @Override
                        public void timeChanged(Date date) {
                            PreferenceConnector.setPreferenceIntValue(context, PreferenceConnector.KEY_REMINDERNOTIFICATIONHOUR, picker.getCurrentHour());
                            PreferenceConnector.setPreferenceIntValue(context, PreferenceConnector.KEY_REMINDERNOTIFICATIONMINUTE, picker.getCurrentMin());
                        }
                    });

                    timeDialog.show();
                }
                // Returning true marks the click as handled so the preference does no default
                // processing.
                return true;
            }
        });
        // Sets the summary once at creation so the stored time is visible before the user opens a
        // picker.
        updateReminderPreference();

        Preference preferenceNotificationSound = findPreference(PreferenceConnector.KEY_NOTIFICATIONSOUND);
        preferenceNotificationSound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the system ringtone picker restricted to notification sounds and offering
                // both a Default and a Silent entry.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                // The stored sound is read back as a string; an empty string is what
                // onActivityResult saves when the user picked no sound.
                String existingValue = PreferenceConnector.getNotificationSound(context).toString();

                if (existingValue != null) {
                    // An empty stored value is passed as a null existing URI, which the picker
                    // shows as Silent; any other value is parsed so the picker highlights the
                    // current sound.
                    if (existingValue.length() == 0) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
                    } else {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
                    }
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                }
                // Started for result so the picked URI arrives in onActivityResult under
                // REQUEST_CODE_PICK_NOTIFICATIONSOUND.
                startActivityForResult(intent, REQUEST_CODE_PICK_NOTIFICATIONSOUND);

                return true;
            }
        });

        Preference preferenceDeleteDatabase = findPreference(PreferenceConnector.KEY_DELETEDATABASE);
        preferenceDeleteDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds a tinted warning icon for the confirmation dialog, coloured with the
                // primary_dark resource.
                Drawable iconWarning = new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_warning)
                        .color(getResources().getColor(R.color.primary_dark));
                // The database is only touched after the user confirms in this dialog; cancel just
                // closes it.
                new MaterialDialog.Builder(mainActivity)
                        .title(R.string.warning)
                        .content(R.string.warningDeleteDatabase)
                        .icon(iconWarning)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Deleting comes first and prepareDatabase follows so that an
                                // empty, ready database exists again before any other screen
                                // queries it; reversing the order would leave no database.
                                pollenManager.deleteDatabase();
                                pollenManager.prepareDatabase();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();

                            }
                        })
                        .show();
                return true;
            }
        });

        Preference preferenceContact = findPreference(PreferenceConnector.KEY_CONTACT);
        preferenceContact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Wraps the mail intent from PollenManager in a chooser so the user picks the mail
                // app, titled with the sendmail string.
                startActivity(Intent.createChooser(PollenManager.getEmailContactIntent(), getResources().getString(R.string.sendmail)));
                return true;
            }
        });

        Preference preferenceRate= findPreference(PreferenceConnector.KEY_RATE);
        preferenceRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // startActivity throws when no app handles the store scheme; the exception is
                // swallowed so the click does nothing instead of crashing.
                try {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                    // Points at this app's package in the store through the store's own URI
                    // scheme.
                    browseIntent.setData(Uri.parse("market://details?id=eu.jalberio.pollenvorhersage"));
                    startActivity(browseIntent);
                } catch (Exception e) {
                    // Cannot start, so let's not worry about it.
                }
                return true;
            }
        });

        // Shows the installed versionName as the summary of the version entry; if the package
        // lookup or the preference lookup fails, the summary keeps whatever the XML defines.
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Preference preferenceVersion = findPreference(PreferenceConnector.KEY_VERSION);
            preferenceVersion.setSummary(pInfo.versionName);

        } catch (Exception e) {
            // Cannot get version name
        }

        Preference preferenceChangelog= findPreference(PreferenceConnector.KEY_CHANGELOG);
        preferenceChangelog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Inflated with a null parent because MaterialDialog attaches the view itself
                // through customView.
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_caption, null);
                RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.rv1);
                // The layout manager receives the display height of the activity along with the
                // context.
                CustomLayoutManager layoutManager = new CustomLayoutManager(context, mainActivity.getDisplayHeight());
                rv.setLayoutManager(layoutManager);
                // Reassigning the shared field keeps it pointing at the adapter of the open
                // dialog; the changelog has no collapsible rows, so nothing reads it here.
                licenseAdapter = new PollenAdapter(context, getChangelogViewItems());
                rv.setAdapter(licenseAdapter);

                // The custom view is passed with wrapInScrollView false, leaving scrolling to the
                // RecyclerView.
                new MaterialDialog.Builder(mainActivity)
                        .title(R.string.prefItemChangelogTitle)
                        .customView(dialogView, false)
                        .positiveText(R.string.ok)
                        .show();
                return true;
            }
        });

        Preference preferenceLicenses= findPreference(PreferenceConnector.KEY_LICENSES);
        preferenceLicenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same dialog setup as the changelog, but filled from getLicenseViewItems.
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_caption, null);
                RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.rv1);
                CustomLayoutManager layoutManager = new CustomLayoutManager(context, mainActivity.getDisplayHeight());
                rv.setLayoutManager(layoutManager);
                // Must be set before any license row is clicked, because every expand and collapse
                // handler looks up positions in licenseAdapter.
                licenseAdapter = new PollenAdapter(context, getLicenseViewItems());
                rv.setAdapter(licenseAdapter);

                new MaterialDialog.Builder(mainActivity)
                        .title(R.string.prefItemLicensesTitle)
                        .customView(dialogView, false)
                        .positiveText(R.string.ok)
                        .show();
                return true;
            }
        });
    }

    /**
     * Runs each time the settings screen is left, so choices made here are pushed into the push
     * configuration before other screens run.
     */
    @Override
    public void onPause() {
        // The superclass call must come first, as the fragment lifecycle requires.
        super.onPause();

        // For each pollen type the user has hidden, both push switches, for locations and for the
        // pollen calendar, are set to 0 through PollenManager; visible types keep their current
        // values.
        if(!PreferenceConnector.getShowHasel(context)){
            pollenManager.updatePushLocationsForPolle("hasel", 0);
            pollenManager.updatePushPollencalendarForPolle("hasel", 0);
        }

        if(!PreferenceConnector.getShowErle(context)){
            pollenManager.updatePushLocationsForPolle("erle", 0);
            pollenManager.updatePushPollencalendarForPolle("erle", 0);
        }

        if(!PreferenceConnector.getShowBirke(context)){
            pollenManager.updatePushLocationsForPolle("birke", 0);
            pollenManager.updatePushPollencalendarForPolle("birke", 0);
        }

        if(!PreferenceConnector.getShowGraeser(context)){
            pollenManager.updatePushLocationsForPolle("graeser", 0);
            pollenManager.updatePushPollencalendarForPolle("graeser", 0);
        }

        if(!PreferenceConnector.getShowRoggen(context)){
            pollenManager.updatePushLocationsForPolle("roggen", 0);
            pollenManager.updatePushPollencalendarForPolle("roggen", 0);
        }

        if(!PreferenceConnector.getShowBeifuss(context)){
            pollenManager.updatePushLocationsForPolle("beifuss", 0);
            pollenManager.updatePushPollencalendarForPolle("beifuss", 0);
        }

        if(!PreferenceConnector.getShowAmbrosia(context)){
            pollenManager.updatePushLocationsForPolle("ambrosia", 0);
            pollenManager.updatePushPollencalendarForPolle("ambrosia", 0);
        }

        if(!PreferenceConnector.getShowEsche(context)){
            pollenManager.updatePushLocationsForPolle("esche", 0);
            pollenManager.updatePushPollencalendarForPolle("esche", 0);
        }

        // If either push channel has become inactive, which may follow from the resets above, a
        // flag is stored so the unsubscription can be carried out later; the flag is only set
        // here, never cleared.
        if(!pollenManager.isPushLocationsActive() || !pollenManager.isPushPollencalendarActive()){
            PreferenceConnector.setPreferenceBooleanValue(context, PreferenceConnector.KEY_PUSH_PENDINGUNSUBSCRIPTION, true);
        }
    }

    /**
     * Rebuilds the summary from the stored hour and minute, padding each to two digits.
     */
    private void updateReminderPreference(){
        int hour = PreferenceConnector.getReminderHour(context);
        int minute = PreferenceConnector.getReminderMinute(context);
        String hourString;
        String minuteString;

        // Values below 10 get a leading zero, so hour 7 and minute 5 become "07" and "05"; hour 13
        // stays "13".
        if(hour < 10){
            hourString = "0" + hour;
        }else{
            hourString = "" + hour;
        }

        if(minute < 10){
            minuteString = "0" + minute;
        }else{
            minuteString = "" + minute;
        }

        Preference preferenceReminderNotification = findPreference(PreferenceConnector.KEY_REMINDERNOTIFICATIONTIMEPICKER);
        // With those values the summary reads "Erinnerung täglich um 07:05 Uhr", the German for a
        // daily reminder at that time.
        preferenceReminderNotification.setSummary("Erinnerung t\u00e4glich um " + hourString +":"+ minuteString + " Uhr");
    }

    /**
     * Versions are listed newest first. Each block is a header, a BORDERTOP item, one text item per
     * change and a closing BORDERBOTTOM item.
     */
    private List<ViewItem> getChangelogViewItems(){
        // The list is built in display order, so a new version belongs at the top, before the 2.2
        // block.
        List<ViewItem> items = new ArrayList<ViewItem>();

        //Version 2.2
        items.add(new HeaderViewItem(getString(R.string.changelog_version22)));
        // Every BORDERTOP must be matched by a BORDERBOTTOM after the change entries, since the
        // pair frames one version card.
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.changelog_version22_change01)));
        items.add(new TextViewItem(getString(R.string.changelog_version22_change02)));
        items.add(new TextViewItem(getString(R.string.changelog_version22_change03)));
        items.add(new TextViewItem(getString(R.string.changelog_version22_change04)));
        // Closes the 2.2 card; the next header starts a new block.
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        //Version 2.1
        items.add(new HeaderViewItem(getString(R.string.changelog_version21)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.changelog_version21_change01)));
        items.add(new TextViewItem(getString(R.string.changelog_version21_change02)));
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        //Version 2.0
        items.add(new HeaderViewItem(getString(R.string.changelog_version20)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.changelog_version20_change01)));
        items.add(new TextViewItem(getString(R.string.changelog_version20_change02)));
        items.add(new TextViewItem(getString(R.string.changelog_version20_change03)));
        items.add(new TextViewItem(getString(R.string.changelog_version20_change04)));
        items.add(new TextViewItem(getString(R.string.changelog_version20_change05)));
        items.add(new TextViewItem(getString(R.string.changelog_version20_change06)));
        items.add(new TextViewItem(getString(R.string.changelog_version20_change07)));
        // Version 2.0 has the longest block, seven change strings, each a separate TextViewItem.
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        //Version 1.3
        items.add(new HeaderViewItem(getString(R.string.changelog_version13)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.changelog_version13_change01)));
        items.add(new TextViewItem(getString(R.string.changelog_version13_change02)));
        items.add(new TextViewItem(getString(R.string.changelog_version13_change03)));
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        //Version 1.2
        items.add(new HeaderViewItem(getString(R.string.changelog_version12)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.changelog_version12_change01)));
        items.add(new TextViewItem(getString(R.string.changelog_version12_change02)));
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        //Version 1.1
        items.add(new HeaderViewItem(getString(R.string.changelog_version11)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.changelog_version11_change01)));
        // Older versions with a single change still keep the full header, border, text, border
        // pattern.
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        //Version 1.0
        items.add(new HeaderViewItem(getString(R.string.changelog_version10)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.changelog_version10_change01)));
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        // The caller hands this list straight to a new PollenAdapter; it is rebuilt on every
        // opening of the dialog.
        return items;
    }

    /**
     * Each block repeats the pattern used in the changelog: header, BORDERTOP item, content,
     * BORDERBOTTOM item. Library entries are built by getLibraryLicenseViewItems.
     */
    private List<ViewItem> getLicenseViewItems() {
        // Starts with four content blocks for the app icon and data sources, then one header
        // followed by one block per bundled library.
        final List<ViewItem> items = new ArrayList<ViewItem>();

        // App Symbol
        items.add(new HeaderViewItem(getString(R.string.licenseAppIconTitle)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.licenseAppIconText)));

        // An inline action row with an open-in-new icon; clicking it starts a view intent built by
        // PollenManager.getUrlIntent.
        items.add(new ActionInlineViewItem(getString(R.string.licenseAppIconLink), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PollenManager.getUrlIntent("http://photographer.example/fotos/landschaft-natur/pusteblume/"));
            }
        }));

        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        // DWD
        items.add(new HeaderViewItem(getString(R.string.licenseDwdTitle)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.licenseDwdText)));

        // The DWD link row; the DWD history block below reuses the same link label and URL.
        items.add(new ActionInlineViewItem(getString(R.string.licenseDwdLink), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PollenManager.getUrlIntent("http://www.dwd.de/pollenflug"));
            }
        }));

        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        // DWD History
        items.add(new HeaderViewItem(getString(R.string.licenseDwdHistoryTitle)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.licenseDwdHistoryText)));

        items.add(new ActionInlineViewItem(getString(R.string.licenseDwdLink), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PollenManager.getUrlIntent("http://www.dwd.de/pollenflug"));
            }
        }));

        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        // Pollencalendar
        items.add(new HeaderViewItem(getString(R.string.licensePollencalendarTitle)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(R.string.licensePollencalendarText)));

        items.add(new ActionInlineViewItem(getString(R.string.licensePollencalendarLink), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PollenManager.getUrlIntent("http://de.wikipedia.org/wiki/Pollenkalender"));
            }
        }));

        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        // A single header introduces all library entries that follow; each entry below is a
        // SubHeaderViewItem block.
        items.add(new HeaderViewItem(getString(R.string.licenseUsedLibraries)));

        //Advanced RecyclerView
        items.addAll(getLibraryLicenseViewItems(R.string.licenseAdvancedRecyclerViewTitle, R.string.licenseAdvancedRecyclerViewCopyright, R.string.licenseAdvancedRecyclerViewLink, R.string.licenseAdvancedRecyclerViewUrl, getApacheLicenseViewItem()));

        //Android-Iconics
        items.addAll(getLibraryLicenseViewItems(R.string.licenseAndroidIconicsTitle, R.string.licenseAndroidIconicsCopyright, R.string.licenseAndroidIconicsLink, R.string.licenseAndroidIconicsUrl, getApacheLicenseViewItem()));

        //Android Support Library
        items.addAll(getLibraryLicenseViewItems(R.string.licenseAndroidSupportLibraryTitle, R.string.licenseAndroidSupportLibraryCopyright, R.string.licenseAndroidSupportLibraryLink, R.string.licenseAndroidSupportLibraryUrl, getApacheLicenseViewItem()));

        //Calligraphy
        items.addAll(getLibraryLicenseViewItems(R.string.licenseCalligraphyTitle, R.string.licenseCalligraphyCopyright, R.string.licenseCalligraphyLink, R.string.licenseCalligraphyUrl, getApacheLicenseViewItem()));

        //DateTimePicker
        items.addAll(getLibraryLicenseViewItems(R.string.licenseDateTimePickerTitle, R.string.licenseDateTimePickerCopyright, R.string.licenseDateTimePickerLink, R.string.licenseDateTimePickerUrl, getApacheLicenseViewItem()));

        //Dexter
        items.addAll(getLibraryLicenseViewItems(R.string.licenseDexterTitle, R.string.licenseDexterCopyright, R.string.licenseDexterLink, R.string.licenseDexterUrl, getApacheLicenseViewItem()));

        //DialTimePicker
        items.addAll(getLibraryLicenseViewItems(R.string.licenseDialTimePickerTitle, R.string.licenseDialTimePickerCopyright, R.string.licenseDialTimePickerLink, R.string.licenseDialTimePickerUrl, getApacheLicenseViewItem()));

        //Android-Maps-Utils
        items.addAll(getLibraryLicenseViewItems(R.string.licenseAndroidMapsUtilsTitle, R.string.licenseAndroidMapsUtilsCopyright, R.string.licenseAndroidMapsUtilsLink, R.string.licenseAndroidMapsUtilsUrl, getApacheLicenseViewItem()));

        //Google Play Services
        if(GCMManager.checkPlayServices(mainActivity)){
            // Play Services is listed only when GCMManager reports the services usable on this
            // device, because its license text is fetched from the services at run time.
            items.add(new SubHeaderViewItem(getString(R.string.licenseGooglePlayServicesTitle)));
            items.add(new ViewItem(ViewType.BORDERTOP));
            items.add(new ActionInlineViewItem(getString(R.string.licenseGooglePlayServicesLink), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startActivity(PollenManager.getUrlIntent(getString(R.string.licenseGooglePlayServicesUrl)));
                }
            }));
            // Spacer separating the link row from the collapsible license row.
            items.add(new ViewItem(ViewType.SPACERINLINE));

            // A collapsible row whose hidden detail is the license text supplied by
            // GoogleApiAvailability.
            items.add(getGooglePlayServicesLicenseViewItem());

            items.add(new ViewItem(ViewType.BORDERBOTTOM));
        }

        //GSON
        items.addAll(getLibraryLicenseViewItems(R.string.licenseGsonTitle, R.string.licenseGsonCopyright, R.string.licenseGsonLink, R.string.licenseGsonUrl, getApacheLicenseViewItem()));

        //Material Design Icons
        items.addAll(getLibraryLicenseViewItems(R.string.licenseMaterialDesignIconsTitle, R.string.licenseMaterialDesignIconsCopyright, R.string.licenseMaterialDesignIconsLink, R.string.licenseMaterialDesignIconsUrl, getCcByLicenseViewItem()));

        //Material Dialogs
        items.addAll(getLibraryLicenseViewItems(R.string.licenseMaterialDialogsTitle, R.string.licenseMaterialDialogsCopyright, R.string.licenseMaterialDialogsLink, R.string.licenseMaterialDialogsUrl, getMitLicenseViewItem()));

        //Material Drawer
        items.addAll(getLibraryLicenseViewItems(R.string.licenseMaterialDrawerTitle, R.string.licenseMaterialDrawerCopyright, R.string.licenseMaterialDrawerLink, R.string.licenseMaterialDrawerUrl, getApacheLicenseViewItem()));

        //MPAndroidChart
        items.addAll(getLibraryLicenseViewItems(R.string.licenseMPAndroidCharTitle, R.string.licenseMPAndroidCharCopyright, R.string.licenseMPAndroidCharLink, R.string.licenseMPAndroidCharUrl, getGplV2LicenseViewItem()));

        //NineOldAndroids
        items.addAll(getLibraryLicenseViewItems(R.string.licenseNineOldAndroidsTitle, R.string.licenseNineOldAndroidsCopyright, R.string.licenseNineOldAndroidsLink, R.string.licenseNineOldAndroidsUrl, getApacheLicenseViewItem()));

        //OKHTTP
        items.addAll(getLibraryLicenseViewItems(R.string.licenseOKHTTPTitle, R.string.licenseOKHTTPCopyright, R.string.licenseOKHTTPLink, R.string.licenseOKHTTPUrl, getApacheLicenseViewItem()));

        //PhotoView
        items.addAll(getLibraryLicenseViewItems(R.string.licensePhotoViewTitle, R.string.licensePhotoViewCopyright, R.string.licensePhotoViewLink, R.string.licensePhotoViewUrl, getApacheLicenseViewItem()));

        //Picasso
        items.addAll(getLibraryLicenseViewItems(R.string.licensePicassoTitle, R.string.licensePicassoCopyright, R.string.licensePicassoLink, R.string.licensePicassoUrl, getApacheLicenseViewItem()));

        // Each call of this method builds fresh item instances, so reopening the dialog starts
        // with every license row collapsed.
        return items;
    }

    private List<ViewItem> getLibraryLicenseViewItems(int library,int copyright, int link, int url, ViewItem license){
        final List<ViewItem> items = new ArrayList<ViewItem>();

        items.add(new SubHeaderViewItem(getString(library)));
        items.add(new ViewItem(ViewType.BORDERTOP));
        items.add(new TextViewItem(getString(copyright)));
        items.add(new ViewItem(ViewType.SPACERINLINE));

        // The link label comes from the link resource, while the URL resource is only resolved
        // when the row is clicked.
        items.add(new ActionInlineViewItem(getString(link), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PollenManager.getUrlIntent(getString(url)));
            }
        }));

        items.add(new ViewItem(ViewType.SPACERINLINE));
        // Each caller passes a freshly built license row, because every row keeps its own active
        // state and is found in the adapter by its hashCode; one instance shared by two cards
        // would make a click toggle the details of only one of them.
        items.add(license);
        items.add(new ViewItem(ViewType.BORDERBOTTOM));

        return items;
    }

    /**
     * Apache 2.0 license as a collapsible row with title, full text and online link, built by
     * getLicenseActionInlineViewItem.
     */
    private ViewItem getApacheLicenseViewItem(){
        return getLicenseActionInlineViewItem(getString(R.string.licenseApacheV2Title), getString(R.string.licenseApacheV2License), getString(R.string.licenseApacheV2Url));
    }

    /**
     * GPL v2 license built the same way as the Apache row, only from the GPL string resources.
     */
    private ViewItem getGplV2LicenseViewItem(){
        return getLicenseActionInlineViewItem(getString(R.string.licenseGplV2Title), getString(R.string.licenseGplV2License), getString(R.string.licenseGplV2Url));
    }

    /**
     * The CC BY row is not collapsible: clicking it directly opens the license URL, so it never
     * changes the adapter.
     */
    private ViewItem getCcByLicenseViewItem(){
        return new ActionInlineViewItem(getString(R.string.licenseLinkOnline), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PollenManager.getUrlIntent(getString(R.string.licenseCCBY40Url)));
            }
        });
    }

    /**
     * Collapsible row whose single hidden item is the license text returned by
     * GoogleApiAvailability for the activity.
     */
    private ViewItem getGooglePlayServicesLicenseViewItem(){
        final List<ViewItem> licenseLong = new ArrayList<ViewItem>();

        licenseLong.add(new TextViewItem(GoogleApiAvailability.getInstance().getOpenSourceSoftwareLicenseInfo(mainActivity)));

        // The detail list is handed to the row, which returns it again from getItems when
        // expanding or collapsing.
        final ActionInlineViewItem licenseItem = new ActionInlineViewItem(getString(R.string.licenseLinkOffline), GoogleMaterial.Icon.gmd_copyright, context, licenseLong);
        licenseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The row's active flag records whether its details are currently in the adapter;
                // a click removes them if present and inserts them otherwise, then flips the flag.
                if(licenseItem.isActive()){
                    // The row is found in the adapter by its hashCode, and details sit directly
                    // after it: a row at position 12 with three details occupies 12 and puts them
                    // at 13, 14 and 15.
                    int itemPosition = licenseAdapter.getItemPosition(licenseItem.hashCode());
                    licenseAdapter.removeItems(itemPosition + 1, licenseItem.getItems());
                    licenseItem.setActive(false);
                }else{
                    int itemPosition = licenseAdapter.getItemPosition(licenseItem.hashCode());
                    // Inserting at itemPosition + 1 keeps the details under their own row even
                    // when rows above have expanded, since the position is looked up on every
                    // click.
                    licenseAdapter.addItems(itemPosition + 1, licenseItem.getItems());
                    licenseItem.setActive(true);
                }
            }
        });

        return licenseItem;
    }

    /**
     * MIT row: expanding reveals only the license text, with no online link item.
     */
    private ViewItem getMitLicenseViewItem(){
        final List<ViewItem> licenseLong = new ArrayList<ViewItem>();

        licenseLong.add(new TextViewItem(getString(R.string.licenseMitLicense)));

        // The MIT title is the row label, and the same toggle logic as the other collapsible rows
        // follows.
        final ActionInlineViewItem licenseItem = new ActionInlineViewItem(getString(R.string.licenseMitTitle), GoogleMaterial.Icon.gmd_copyright, context, licenseLong);
        licenseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(licenseItem.isActive()){
                    int itemPosition = licenseAdapter.getItemPosition(licenseItem.hashCode());
                    licenseAdapter.removeItems(itemPosition + 1, licenseItem.getItems());
                    licenseItem.setActive(false);
                }else{
                    int itemPosition = licenseAdapter.getItemPosition(licenseItem.hashCode());
                    licenseAdapter.addItems(itemPosition + 1, licenseItem.getItems());
                    licenseItem.setActive(true);
                }
            }
        });

        return licenseItem;
    }

    /**
     * This builds a collapsible license row for a given title, text and URL. When expanded, it
     * shows, in this order, a SPACERINLINE item, a link that opens the URL, and the full license text.
     */
    private ViewItem getLicenseActionInlineViewItem(final String licenseTitle, final String licenseText, final String url) {
        // Each collapsible row gets its own detail list and its own handler; the captured url and
        // licenseText are final so the anonymous listeners can use them.
        final List<ViewItem> licenseLong = new ArrayList<ViewItem>();

        // The spacer is the first detail item, so it appears directly under the row when expanded.
        licenseLong.add(new ViewItem(ViewType.SPACERINLINE));
        licenseLong.add(new ActionInlineViewItem(getString(R.string.licenseLinkOnline), GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(PollenManager.getUrlIntent(url));
            }
        }));
        licenseLong.add(new TextViewItem(licenseText));

        // Built after the detail list so the row owns a complete list before any click can expand
        // it.
        final ActionInlineViewItem licenseItem = new ActionInlineViewItem(licenseTitle, GoogleMaterial.Icon.gmd_copyright, context, licenseLong);
        licenseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Collapse removes exactly the items that expand inserted, starting one position
                // after the row.
                if(licenseItem.isActive()){
                    int itemPosition = licenseAdapter.getItemPosition(licenseItem.hashCode());
                    licenseAdapter.removeItems(itemPosition + 1, licenseItem.getItems());
                    licenseItem.setActive(false);
                }else{
                    int itemPosition = licenseAdapter.getItemPosition(licenseItem.hashCode());
                    licenseAdapter.addItems(itemPosition + 1, licenseItem.getItems());
                    licenseItem.setActive(true);
                }
            }
        });

        return licenseItem;
    }

    /**
     * Handles the result of the ringtone picker started from the notification sound preference;
     * other request codes fall through unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first so results for nested fragments still reach them.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PICK_NOTIFICATIONSOUND:
                // Any result other than cancel is treated as a choice, and the previous sound
                // stays stored when the user cancels.
                if (resultCode != Activity.RESULT_CANCELED) {
                    // The picked URI arrives as a parcelable extra; it is null when the user chose
                    // the Silent entry.
                    Uri pickedNotificationSound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (pickedNotificationSound != null) {
                        PreferenceConnector.setNotificationSound(context, pickedNotificationSound.toString());
                    } else {
                        // An empty string records silence, which the sound preference click
                        // handler turns back into a null existing URI the next time the picker
                        // opens.
                        PreferenceConnector.setNotificationSound(context, "");
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }
}
