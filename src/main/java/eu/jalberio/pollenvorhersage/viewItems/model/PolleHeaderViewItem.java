/*
 * Carries the text for a pollen table header row tagged ViewType.POLLEHEADER: a title and date
 * labels for today, tomorrow and the day after tomorrow, all fixed at construction.
 * PolleHeaderRemoteView uses the third date only for a three-day forecast.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class PolleHeaderViewItem extends ViewItem {

    private String mTitle;
    private String mDateToday;
    private String mDateTomorrow;
    private String mDateDayafterTo;

    public PolleHeaderViewItem(String title, String dateToday, String dateTomorrow, String dateDayafterTo) {
        super(ViewType.POLLEHEADER);
        this.mTitle = title;
        this.mDateToday = dateToday;
        this.mDateTomorrow = dateTomorrow;
        this.mDateDayafterTo = dateDayafterTo;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDateToday() {
        return mDateToday;
    }

    public String getDateTomorrow() {
        return mDateTomorrow;
    }

    public String getDateDayafterTo() {
        return mDateDayafterTo;
    }
}
