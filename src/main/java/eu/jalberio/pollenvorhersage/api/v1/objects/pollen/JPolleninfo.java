/*
 * Holds pollen forecast data (update times as text and a list of regions) and turns it into
 * display data for a list view. setup stores the Android Context, lets setDays derive day labels,
 * formatted update times and midnight timestamps from last_update, then reads which species to
 * show from preferences and rebuilds a flat list of view items. That list holds region headers,
 * optional part-region subheaders, one block of pollen rows per area and a closing legend. The
 * date getters fill their values lazily through setDays, which needs the Context already set
 * because weekday names come from resources.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

import android.content.Context;
import android.os.Build;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.CaptionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class JPolleninfo {
    /**
     * Expected with a four-digit year at 0-3, month at 5-6, day at 8-9, hour at 11-12 and minute
     * at 14-15. setDays cuts these fixed positions, so a shorter string throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
     */
    private String last_update;
    /**
     * Same fixed layout as last_update; parsed by both setDays and isUpdateAvailable.
     */
    private String next_update;
    /**
     * Top-level areas; each JRegion may also carry part regions, which replace it when the items
     * are built.
     */
    private ArrayList<JRegion> region;
    private Context mContext;
    private static final String LOGTAG = JPolleninfo.class.getSimpleName();
    /**
     * Long labels made of the localized weekday, the short label and the year; filled by setDays.
     */
    private String dateCompleteToday;
    private String dateCompleteTomorrow;
    private String dateCompleteDayAfterTo;
    /**
     * Short day.month. labels without leading zeros, shown in each pollen block header.
     */
    private String dateToday;
    private String dateTomorrow;
    private String dateDayAfterTo;
    private String lastUpdateFormatted;
    private String nextUpdateFormatted;
    /**
     * Seconds since the epoch for local midnight of the last_update day and the two days after it;
     * zero until setDays runs.
     */
    private long timestampToday, timestampTomorrow, timestampDayafterTo;

    /**
     * Every species starts as shown until setupShowPollenarten loads the flags from preferences.
     */
    private boolean showHasel = true;
    private boolean showErle = true;
    private boolean showBirke = true;
    private boolean showGraeser = true;
    private boolean showRoggen = true;
    private boolean showBeifuss = true;
    private boolean showAmbrosia = true;
    private boolean showEsche = true;
    /**
     * Null until setupPollenRegionItemsNew runs; each rebuild replaces it with a new list.
     */
    private List<ViewItem> pollenRegionItemsNew;

    public JPolleninfo() {
    }

    public JPolleninfo(String last_update, String next_update, ArrayList<JRegion> region) {
        this.last_update = last_update;
        this.next_update = next_update;
        this.region = region;
    }

    /**
     * setupShowPollenarten also rebuilds the item list, and that build reads dateToday,
     * dateTomorrow and dateDayAfterTo straight from the fields. So setDays runs first.
     */
    public void setup(Context mContext){
        // Must be stored before setDays, which reads weekday names through this Context.
        this.mContext = mContext;
        setDays();
        setupShowPollenarten();

    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public String getNext_update() {
        return next_update;
    }

    public void setNext_update(String next_update) {
        this.next_update = next_update;
    }

    public ArrayList<JRegion> getRegion() {
        return region;
    }

    public void setRegion(ArrayList<JRegion> region) {
        this.region = region;
    }

    /**
     * Like the other date getters, fills every derived field at once through setDays on first use.
     * That call needs mContext, since weekday names are read from resources.
     */
    public String getDateToday() {
        if (dateToday == null) {
            setDays();
        }
        return dateToday;
    }

    public String getDateTomorrow() {
        if (dateTomorrow == null) {
            setDays();
        }
        return dateTomorrow;
    }

    public String getDateDayAfterTo() {
        if (dateDayAfterTo == null) {
            setDays();
        }

        return dateDayAfterTo;
    }

    public String getDateCompleteToday() {
        if (dateCompleteToday == null) {
            setDays();
        }
        return dateCompleteToday;
    }

    public String getDateCompleteTomorrow() {
        if (dateCompleteTomorrow == null) {
            setDays();
        }
        return dateCompleteTomorrow;
    }

    public String getDateCompleteDayAfterTo() {
        if (dateCompleteDayAfterTo == null) {
            setDays();
        }
        return dateCompleteDayAfterTo;
    }

    public String getLastUpdateFormatted() {
        if (lastUpdateFormatted == null) {
            setDays();
        }
        return lastUpdateFormatted;
    }

    public String getNextUpdateFormatted() {
        if (nextUpdateFormatted == null) {
            setDays();
        }
        return nextUpdateFormatted;
    }

    /**
     * Derives all labels and timestamps from last_update and next_update. One calendar is moved
     * forward a day at a time and then back two days, so the order of the steps matters.
     */
    private void setDays() {
        String tempYear = last_update.substring(0, 4);
        String tempMonth = last_update.substring(5, 7);
        String tempDay = last_update.substring(8, 10);
        String tempHour = last_update.substring(11, 13);
        String tempMinutes = last_update.substring(14, 16);

        // Integer.valueOf drops leading zeros, so a day field 05 becomes 5 in the short labels
        // while lastUpdateFormatted keeps the two digits 05.
        int year = Integer.valueOf(tempYear);
        int month = Integer.valueOf(tempMonth);
        int day = Integer.valueOf(tempDay);
        int hour = Integer.valueOf(tempHour);
        int minutes = Integer.valueOf(tempMinutes);

        lastUpdateFormatted = tempDay + "." + tempMonth + "." + tempYear + " " + tempHour + ":" + tempMinutes;

        // GregorianCalendar months start at 0, hence month - 1 here and MONTH + 1 when reading
        // back; the device's default time zone applies.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minutes);

        dateToday = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "."
                + String.valueOf(calendar.get(Calendar.MONTH) + 1) + ".";

        dateCompleteToday = getWeekday(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + dateToday
                + String.valueOf(calendar.get(Calendar.YEAR));

        // add carries across month and year ends, so after the last day of a month the next label
        // starts again at 1 with the following month.
        calendar.add(Calendar.DATE, 1);

        dateTomorrow = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "."
                + String.valueOf(calendar.get(Calendar.MONTH) + 1) + ".";

        dateCompleteTomorrow = getWeekday(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + dateTomorrow
                + String.valueOf(calendar.get(Calendar.YEAR));

        calendar.add(Calendar.DATE, 1);

        dateDayAfterTo = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "."
                + String.valueOf(calendar.get(Calendar.MONTH) + 1) + ".";

        dateCompleteDayAfterTo = getWeekday(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + dateDayAfterTo
                + String.valueOf(calendar.get(Calendar.YEAR));

        tempYear = next_update.substring(0, 4);
        tempMonth = next_update.substring(5, 7);
        tempDay = next_update.substring(8, 10);
        tempHour = next_update.substring(11, 13);
        tempMinutes = next_update.substring(14, 16);

        // Only text is taken from next_update; the calendar still holds last_update plus two days.
        nextUpdateFormatted = tempDay + "." + tempMonth + "." + tempYear + " " + tempHour + ":" + tempMinutes;

        /**
         * now set the timestamps for the current query
         */

        calendar.add(Calendar.DATE, -2);
        // Going back two days returns to the last_update day; clearing the time fields pins it to
        // local midnight, whatever the update's hour was.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        timestampToday = calendar.getTimeInMillis() / 1000;

        // Steps are calendar days, so across a daylight-saving change the gap is 23 or 25 hours
        // rather than 86400 seconds.
        calendar.add(Calendar.DATE, 1);
        timestampTomorrow = calendar.getTimeInMillis() / 1000;

        calendar.add(Calendar.DATE, 1);
        timestampDayafterTo = calendar.getTimeInMillis() / 1000;

    }

    /**
     * Maps Calendar's SUNDAY to SATURDAY constants to localized names; any other value gives an
     * empty string.
     */
    private String getWeekday(int dayOfWeek) {
        String weekday = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekday = mContext.getResources().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                weekday = mContext.getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                weekday = mContext.getResources().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekday = mContext.getResources().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                weekday = mContext.getResources().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                weekday = mContext.getResources().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                weekday = mContext.getResources().getString(R.string.saturday);
                break;
        }

        return weekday;
    }

    /**
     * Parses next_update again on each call instead of using the fields set by setDays.
     */
    public boolean isUpdateAvailable() {
        String tempYear = next_update.substring(0, 4);
        String tempMonth = next_update.substring(5, 7);
        String tempDay = next_update.substring(8, 10);
        String tempHour = next_update.substring(11, 13);
        String tempMinutes = next_update.substring(14, 16);

        GregorianCalendar calendarNextUpdate = new GregorianCalendar(Integer.valueOf(tempYear),
                Integer.valueOf(tempMonth) - 1, Integer.valueOf(tempDay),
                Integer.valueOf(tempHour), Integer.valueOf(tempMinutes));

        // True only once the current time is strictly past next_update, both read in the default
        // time zone; before or at that moment it is false.
        return new GregorianCalendar().after(calendarNextUpdate);
    }

    /**
     * Only the first region decides, since the loop breaks after one pass, and an empty list
     * leaves false. A non-zero Hasel value for the day after tomorrow, taken from the region or
     * else from its first part region, counts as three days of data.
     */
    public boolean isThreeDayForecast() {
        boolean threeDayForecast = false;

        for (JRegion region : region) {
            if (region.getPartregion() == null || region.getPartregion().isEmpty()) {
                threeDayForecast = region.getHasel().getDayafter_to() != 0;
            } else {
                threeDayForecast = region.getPartregion().get(0).getHasel().getDayafter_to() != 0;

            }
            break;
        }
        return threeDayForecast;
    }

    public JPartregion getRegionForRegionID(int id) {
        for (JRegion region : region) {
            // A region is matched by its own id only when its partregion list is null. A region
            // with a list, even an empty one, is searched through its parts alone. The first match
            // wins, and null means no match.
            if (region.getPartregion() == null) {
                if (region.getRegionid() == id) {
                    return region;
                }
            } else {
                for (JPartregion partRegion : region.getPartregion()) {
                    if (partRegion.getRegionid() == id) {
                        return partRegion;
                    }
                }
            }
        }

        return null;

    }

    public List<ViewItem> getPollenRegionItemsNew() {
        return pollenRegionItemsNew;
    }

    /**
     * Builds the list in display order: a header per region, then either a subheader plus pollen
     * block per part region or one block for the region itself, and the legend last. Needs
     * mContext and the date fields, so setup reaches it through setupShowPollenarten.
     */
    public void setupPollenRegionItemsNew() {
        pollenRegionItemsNew = new ArrayList<>();

        for (JRegion region : region) {
            pollenRegionItemsNew.add(new HeaderViewItem(region.getRegionname()));
            if (region.hasPartregions()) {
                for (JPartregion partregion : region.getPartregion()) {
                    pollenRegionItemsNew.add(new SubHeaderViewItem(partregion.getRegionname()));
                    // The helpers append to the list they receive and return it, so this
                    // assignment keeps the same list.
                    pollenRegionItemsNew = addPollenForRegionNew(pollenRegionItemsNew, partregion);
                }
            } else {
                pollenRegionItemsNew = addPollenForRegionNew(pollenRegionItemsNew, region);
            }
        }

        pollenRegionItemsNew = addPollenCaptionNew(pollenRegionItemsNew);
    }

    /**
     * Appends one block for an area: a header with the three short dates, then one row per species
     * whose flag is set, in the fixed order Hasel, Erle, Birke, Graeser, Roggen, Beifuss,
     * Ambrosia, Esche.
     */
    public List<ViewItem> addPollenForRegionNew(List<ViewItem> items, JPartregion partregion) {
        // without view elevation the block is framed by extra BORDERTOP and BORDERBOTTOM items
        boolean usePadding = !supportsViewElevation();

        if (usePadding) {
            items.add(new ViewItem(ViewType.BORDERTOP));
        }
        items.add(new PolleHeaderViewItem(getString(R.string.polle_pollenart), dateToday, dateTomorrow, dateDayAfterTo));

        if (showHasel) {
            // Each JPolle is set up with its localized species name, and the result is wrapped as
            // a row.
            items.add(new PolleViewItem(partregion.getHasel().setup(getString(R.string.polle_hasel))));
        }

        if (showErle) {
            items.add(new PolleViewItem(partregion.getErle().setup(getString(R.string.polle_erle))));
        }

        if (showBirke) {
            items.add(new PolleViewItem(partregion.getBirke().setup(getString(R.string.polle_birke))));
        }

        if (showGraeser) {
            items.add(new PolleViewItem(partregion.getGraeser().setup(getString(R.string.polle_graeser))));
        }

        if (showRoggen) {
            items.add(new PolleViewItem(partregion.getRoggen().setup(getString(R.string.polle_roggen))));
        }

        if (showBeifuss) {
            items.add(new PolleViewItem(partregion.getBeifuss().setup(getString(R.string.polle_beifuss))));
        }

        if (showAmbrosia) {
            items.add(new PolleViewItem(partregion.getAmbrosia().setup(getString(R.string.polle_ambrosia))));
        }

        if (showEsche) {
            items.add(new PolleViewItem(partregion.getEsche().setup(getString(R.string.polle_esche))));
        }

        if (usePadding) {
            items.add(new ViewItem(ViewType.BORDERBOTTOM));
        }

        return items;
    }

    /**
     * Same rows as addPollenForRegionNew but never adds the border frame items.
     */
    public List<ViewItem> addPollenForRegionWidget(List<ViewItem> items, JPartregion partregion) {
        items.add(new PolleHeaderViewItem(getString(R.string.polle_pollenart), dateToday, dateTomorrow, dateDayAfterTo));

        if (showHasel) {
            items.add(new PolleViewItem(partregion.getHasel().setup(getString(R.string.polle_hasel))));
        }

        if (showErle) {
            items.add(new PolleViewItem(partregion.getErle().setup(getString(R.string.polle_erle))));
        }

        if (showBirke) {
            items.add(new PolleViewItem(partregion.getBirke().setup(getString(R.string.polle_birke))));
        }

        if (showGraeser) {
            items.add(new PolleViewItem(partregion.getGraeser().setup(getString(R.string.polle_graeser))));
        }

        if (showRoggen) {
            items.add(new PolleViewItem(partregion.getRoggen().setup(getString(R.string.polle_roggen))));
        }

        if (showBeifuss) {
            items.add(new PolleViewItem(partregion.getBeifuss().setup(getString(R.string.polle_beifuss))));
        }

        if (showAmbrosia) {
            items.add(new PolleViewItem(partregion.getAmbrosia().setup(getString(R.string.polle_ambrosia))));
        }

        if (showEsche) {
            items.add(new PolleViewItem(partregion.getEsche().setup(getString(R.string.polle_esche))));
        }

        return items;
    }

    /**
     * Appends a legend header and eight caption rows pairing the circlelvl0 to circlelvl7
     * drawables with their labels; the frame items follow the same elevation rule as the pollen
     * blocks.
     */
    public List<ViewItem> addPollenCaptionNew(List<ViewItem> items) {
        boolean usePadding = !supportsViewElevation();

        items.add(new HeaderViewItem(getString(R.string.legende)));

        if (usePadding) {
            items.add(new ViewItem(ViewType.BORDERTOP));
        }
        // These labels are fixed German text rather than string resources, so they stay the same
        // in every device language.
        items.add(new CaptionViewItem("keine Daten", R.drawable.circlelvl0));
        items.add(new CaptionViewItem("keine Belastung", R.drawable.circlelvl1));
        items.add(new CaptionViewItem("keine bis geringe Belastung", R.drawable.circlelvl2));
        items.add(new CaptionViewItem("geringe Belastung", R.drawable.circlelvl3));
        items.add(new CaptionViewItem("geringe bis mittlere Belastung", R.drawable.circlelvl4));
        items.add(new CaptionViewItem("mittlere Belastung", R.drawable.circlelvl5));
        items.add(new CaptionViewItem("mittlere bis hohe Belastung", R.drawable.circlelvl6));
        items.add(new CaptionViewItem("hohe Belastung", R.drawable.circlelvl7));

        if (usePadding) {
            items.add(new ViewItem(ViewType.BORDERBOTTOM));
        }
        return items;
    }

    /**
     * Loads the eight species flags and then rebuilds the item list, so a changed preference shows
     * up only after this runs again.
     */
    public void setupShowPollenarten() {
        showHasel = PreferenceConnector.getShowHasel(mContext);
        showErle = PreferenceConnector.getShowErle(mContext);
        showBirke = PreferenceConnector.getShowBirke(mContext);
        showGraeser = PreferenceConnector.getShowGraeser(mContext);
        showRoggen = PreferenceConnector.getShowRoggen(mContext);
        showBeifuss = PreferenceConnector.getShowBeifuss(mContext);
        showAmbrosia = PreferenceConnector.getShowAmbrosia(mContext);
        showEsche = PreferenceConnector.getShowEsche(mContext);
        setupPollenRegionItemsNew();
    }

    /**
     * Needs mContext, which setup sets.
     */
    private String getString(int ressourceID) {
        return mContext.getResources().getString(ressourceID);
    }

    /**
     * Zero until setDays has run; unlike the date getters, these getters do not call it.
     */
    public long getTimestampToday() {
        return timestampToday;
    }

    public long getTimestampTomorrow() {
        return timestampTomorrow;
    }

    public long getTimestampDayafterTo() {
        return timestampDayafterTo;
    }

    /**
     * True from API level 21 (Lollipop) on; below it the blocks get BORDERTOP and BORDERBOTTOM
     * items instead of relying on elevation.
     */
    public boolean supportsViewElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
