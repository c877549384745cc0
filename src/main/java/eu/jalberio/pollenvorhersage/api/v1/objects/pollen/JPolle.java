/*
 * Holds one plant's forecast levels for three days (t, m, d) and turns each level into display
 * values. Each level maps to an intensity text from the PollenApi constants, and to a drawable
 * plus fill and text color from Android resources. The nine display values are computed together
 * in setDrawables and cached behind drawablesSet. setup and each drawable and fill-color getter
 * check that flag first, so the computation runs at most once per object.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;

public class JPolle {

    private String name;
    /**
     * Guards the cache. The level setters never reset it, so changing t, m or d after the first
     * computation keeps the drawables and colors of the old levels.
     */
    private boolean drawablesSet = false;

    /**
     * Each of these nine fields holds an Android resource ID (R.drawable or R.color), not a
     * resolved color. Each stays 0 until setDrawables runs.
     */
    private int drawableToday;
    private int fillColorToday;
    private int textColorToday;
    private int drawableTomorrow;
    private int fillColorTomorrow;
    private int textColorTomorrow;
    private int drawableDayafterTo;
    private int fillColorDayafterTo;
    private int textColorDayafterTo;

    // Levels for today, tomorrow and the day after; short names are the JSON keys
    private int t;
    private int m;
    private int d;

    public JPolle() {
    }

    /**
     * Sets the three levels only. The name stays null, and nothing is computed until setup or a
     * drawable or fill-color getter is called.
     */
    public JPolle(int today, int tomorrow, int dayafter_to) {
        this.t = today;
        this.m = tomorrow;
        this.d = dayafter_to;
    }

    /**
     * Sets the name and computes the display values if that has not happened yet. It returns this
     * so the call can be chained. A second call replaces the name but keeps the cached values.
     */
    public JPolle setup(String name) {
        this.name = name;

        if (!drawablesSet)
            setDrawables();

        return this;
    }

    public int getToday() {
        return t;
    }

    public void setToday(int today) {
        this.t = today;
    }

    public int getTomorrow() {
        return m;
    }

    public void setTomorrow(int tomorrow) {
        this.m = tomorrow;
    }

    public int getDayafter_to() {
        return d;
    }

    public void setDayafter_to(int dayafter_to) {
        this.d = dayafter_to;
    }

    /**
     * Computes all nine values on first use; any of the six guarded getters triggers the same
     * single computation.
     */
    public int getDrawableToday() {
        if (!drawablesSet)
            setDrawables();

        return drawableToday;
    }

    public int getDrawableTomorrow() {
        if (!drawablesSet)
            setDrawables();

        return drawableTomorrow;
    }

    public int getDrawableDayafterTo() {
        if (!drawablesSet)
            setDrawables();

        return drawableDayafterTo;
    }

    public int getFillColorToday() {
        if (!drawablesSet)
            setDrawables();

        return fillColorToday;
    }

    public int getFillColorTomorrow() {
        if (!drawablesSet)
            setDrawables();

        return fillColorTomorrow;
    }

    public int getFillColorDayafterTo() {
        if (!drawablesSet)
            setDrawables();

        return fillColorDayafterTo;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps the given level to its PollenApi text through a switch over LEVEL0 to LEVEL7. A value
     * matching none of them keeps the initial "Fehler". The level is passed in rather than read
     * from t, m or d, so each day needs its own call.
     */
    public String getIntensityString(int level) {
        String intensityString = "Fehler";

        // Each case needs its break; without it a match would fall through and take the text of
        // the next level.
        switch (level) {
            case PollenApi.LEVEL0:
                intensityString = PollenApi.LEVEL0S;
                break;
            case PollenApi.LEVEL1:
                intensityString = PollenApi.LEVEL1S;
                break;
            case PollenApi.LEVEL2:
                intensityString = PollenApi.LEVEL2S;
                break;
            case PollenApi.LEVEL3:
                intensityString = PollenApi.LEVEL3S;
                break;
            case PollenApi.LEVEL4:
                intensityString = PollenApi.LEVEL4S;
                break;
            case PollenApi.LEVEL5:
                intensityString = PollenApi.LEVEL5S;
                break;
            case PollenApi.LEVEL6:
                intensityString = PollenApi.LEVEL6S;
                break;
            case PollenApi.LEVEL7:
                intensityString = PollenApi.LEVEL7S;
                break;
        }

        return intensityString;
    }

    /**
     * Unlike the drawable and fill getters, the three text-color getters read the cache without
     * triggering setDrawables. They return 0 unless setup or one of those getters has run first.
     */
    public int getTextColorToday() {
        return textColorToday;
    }

    public int getTextColorTomorrow() {
        return textColorTomorrow;
    }

    public int getTextColorDayafterTo() {
        return textColorDayafterTo;
    }

    /**
     * Applies the same level-to-resource table to each of the three days in turn, then marks the
     * cache as set. Levels 1, 6 and 7 get primary_text_dark, and levels 2 to 5 get primary_text.
     * The default branch covers LEVEL0 and any value outside LEVEL1 to LEVEL7, and uses the
     * level-0 circle and color with primary_text.
     */
    private void setDrawables() {
        switch (t) {
            // Example: t equal to PollenApi.LEVEL1 gives today circlelvl1, dwd_lvl_1 and
            // primary_text_dark.
            case PollenApi.LEVEL1:
                drawableToday = R.drawable.circlelvl1;
                fillColorToday = R.color.dwd_lvl_1;
                textColorToday = R.color.primary_text_dark;
                break;
            case PollenApi.LEVEL2:
                drawableToday = R.drawable.circlelvl2;
                fillColorToday = R.color.dwd_lvl_2;
                textColorToday = R.color.primary_text;
                break;
            case PollenApi.LEVEL3:
                drawableToday = R.drawable.circlelvl3;
                fillColorToday = R.color.dwd_lvl_3;
                textColorToday = R.color.primary_text;
                break;
            case PollenApi.LEVEL4:
                drawableToday = R.drawable.circlelvl4;
                fillColorToday = R.color.dwd_lvl_4;
                textColorToday = R.color.primary_text;
                break;
            case PollenApi.LEVEL5:
                drawableToday = R.drawable.circlelvl5;
                fillColorToday = R.color.dwd_lvl_5;
                textColorToday = R.color.primary_text;
                break;
            case PollenApi.LEVEL6:
                drawableToday = R.drawable.circlelvl6;
                fillColorToday = R.color.dwd_lvl_6;
                textColorToday = R.color.primary_text_dark;
                break;
            case PollenApi.LEVEL7:
                drawableToday = R.drawable.circlelvl7;
                fillColorToday = R.color.dwd_lvl_7;
                textColorToday = R.color.primary_text_dark;
                break;
            default:
                drawableToday = R.drawable.circlelvl0;
                fillColorToday = R.color.dwd_lvl_0;
                textColorToday = R.color.primary_text;
                break;
        }

        // Same table for tomorrow's level m; for example, m equal to LEVEL4 gives circlelvl4,
        // dwd_lvl_4 and primary_text.
        switch (m) {
            case PollenApi.LEVEL1:
                drawableTomorrow = R.drawable.circlelvl1;
                fillColorTomorrow = R.color.dwd_lvl_1;
                textColorTomorrow = R.color.primary_text_dark;
                break;
            case PollenApi.LEVEL2:
                drawableTomorrow = R.drawable.circlelvl2;
                fillColorTomorrow = R.color.dwd_lvl_2;
                textColorTomorrow = R.color.primary_text;
                break;
            case PollenApi.LEVEL3:
                drawableTomorrow = R.drawable.circlelvl3;
                fillColorTomorrow = R.color.dwd_lvl_3;
                textColorTomorrow = R.color.primary_text;
                break;
            case PollenApi.LEVEL4:
                drawableTomorrow = R.drawable.circlelvl4;
                fillColorTomorrow = R.color.dwd_lvl_4;
                textColorTomorrow = R.color.primary_text;
                break;
            case PollenApi.LEVEL5:
                drawableTomorrow = R.drawable.circlelvl5;
                fillColorTomorrow = R.color.dwd_lvl_5;
                textColorTomorrow = R.color.primary_text;
                break;
            case PollenApi.LEVEL6:
                drawableTomorrow = R.drawable.circlelvl6;
                fillColorTomorrow = R.color.dwd_lvl_6;
                textColorTomorrow = R.color.primary_text_dark;
                break;
            case PollenApi.LEVEL7:
                drawableTomorrow = R.drawable.circlelvl7;
                fillColorTomorrow = R.color.dwd_lvl_7;
                textColorTomorrow = R.color.primary_text_dark;
                break;
            default:
                drawableTomorrow = R.drawable.circlelvl0;
                fillColorTomorrow = R.color.dwd_lvl_0;
                textColorTomorrow = R.color.primary_text;
                break;
        }

        // Same table for the day-after level d. A d that matches none of LEVEL1 to LEVEL7 lands in
        // default and gets circlelvl0 and dwd_lvl_0.
        switch (d) {
            case PollenApi.LEVEL1:
                drawableDayafterTo = R.drawable.circlelvl1;
                fillColorDayafterTo = R.color.dwd_lvl_1;
                textColorDayafterTo = R.color.primary_text_dark;
                break;
            case PollenApi.LEVEL2:
                drawableDayafterTo = R.drawable.circlelvl2;
                fillColorDayafterTo = R.color.dwd_lvl_2;
                textColorDayafterTo = R.color.primary_text;
                break;
            case PollenApi.LEVEL3:
                drawableDayafterTo = R.drawable.circlelvl3;
                fillColorDayafterTo = R.color.dwd_lvl_3;
                textColorDayafterTo = R.color.primary_text;
                break;
            case PollenApi.LEVEL4:
                drawableDayafterTo = R.drawable.circlelvl4;
                fillColorDayafterTo = R.color.dwd_lvl_4;
                textColorDayafterTo = R.color.primary_text;
                break;
            case PollenApi.LEVEL5:
                drawableDayafterTo = R.drawable.circlelvl5;
                fillColorDayafterTo = R.color.dwd_lvl_5;
                textColorDayafterTo = R.color.primary_text;
                break;
            case PollenApi.LEVEL6:
                drawableDayafterTo = R.drawable.circlelvl6;
                fillColorDayafterTo = R.color.dwd_lvl_6;
                textColorDayafterTo = R.color.primary_text_dark;
                break;
            case PollenApi.LEVEL7:
                drawableDayafterTo = R.drawable.circlelvl7;
                fillColorDayafterTo = R.color.dwd_lvl_7;
                textColorDayafterTo = R.color.primary_text_dark;
                break;
            default:
                drawableDayafterTo = R.drawable.circlelvl0;
                fillColorDayafterTo = R.color.dwd_lvl_0;
                textColorDayafterTo = R.color.primary_text;
                break;
        }

        // Set only after all three days are filled, so the flag never reports a partly computed
        // cache.
        drawablesSet = true;
    }
}
