/*
 * Colours and labels a list of map region polygons with one pollen type's forecast for a chosen
 * day. setup picks the day, the matching per-day method picks one pollen getter by index, and each
 * polygon is matched to its region through its region id in a JPolleninfo. A per-day helper then
 * turns that JPolle's colour resource ids into colours and its level into a text, and hands them
 * with the region name to the polygon's own setup. An unknown pollen index gives every polygon a
 * neutral colour and a region-not-found label instead. No method here adds polygons: callers fill
 * the list returned by getJPollenPolygons, and setupPolygons is a separate pass over the same
 * list.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

import android.content.Context;
import android.content.res.Resources;

import eu.jalberio.pollenvorhersage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * It's a list with all regions.
 */
public class JPollenPolygons {

    /**
     * Created once and never reassigned, so every method works on the same list; while it is
     * empty, all setup methods return without doing anything.
     */
    private List<JPollenPolygon> polygons = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so polygons that callers add here are the ones
     * later set up and coloured.
     */
    public List<JPollenPolygon> getJPollenPolygons() {
        return polygons;
    }

    /**
     * Calls setupPolygon on each entry in list order and touches no forecast data.
     */
    public void setupPolygons() {
        for (JPollenPolygon entry : polygons) {
            entry.setupPolygon();
        }
    }

    /**
     * day 0, 1 and 2 select today, tomorrow and the day after; any other value, such as -1 or 3,
     * falls back to today. polle is passed through unchanged and chosen inside the per-day method.
     */
    public void setup(Context context, int polle, int day, JPolleninfo jPolleninfo) {
        switch (day) {
            case 0:
                setupToday(context, polle, jPolleninfo);
                break;
            case 1:
                setupTomorrow(context, polle, jPolleninfo);
                break;
            case 2:
                setupDayafterTo(context, polle, jPolleninfo);
                break;
            default:
                setupToday(context, polle, jPolleninfo);
                break;
        }
    }

    /**
     * polle 0 to 7 select Hasel, Erle, Birke, Graeser, Roggen, Beifuss, Ambrosia and Esche; for
     * example polle 2 colours every polygon by its region's Birke forecast for today. Any other
     * index, such as 8, takes the default branch.
     */
    private void setupToday(Context context, int polle, JPolleninfo jPolleninfo) {
        // Fetched once and shared by all polygons, since the helpers need it to resolve colour and
        // string resource ids.
        Resources res = context.getResources();
        JPolle jPolle;
        JPartregion partregion;

        switch (polle) {
            case 0:
                for (JPollenPolygon entry : polygons) {
                    // Each polygon needs a region in jPolleninfo for its id; if the lookup
                    // returned null, the next line would throw a NullPointerException and leave
                    // the remaining polygons as they were.
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getHasel();
                    // The region name comes from the looked-up region, not from the polygon, so it
                    // follows the forecast data.
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 1:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getErle();
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 2:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getBirke();
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 3:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getGraeser();
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 4:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getRoggen();
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 5:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getBeifuss();
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 6:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getAmbrosia();
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 7:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getEsche();
                    setupPolygonToday(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            // jPolleninfo is not read on this path, so no regions are looked up and no lookup can
            // fail; each polygon gets the same fixed colours and message.
            default:
                for (JPollenPolygon entry : polygons) {
                    setupPolygonDefault(res, entry);
                }
        }
    }

    /**
     * Uses the same polle-to-pollen mapping as setupToday, including the default for indexes
     * outside 0 to 7, but applies tomorrow's colours and level.
     */
    private void setupTomorrow(Context context, int polle, JPolleninfo jPolleninfo) {
        Resources res = context.getResources();
        JPolle jPolle;
        JPartregion partregion;

        switch (polle) {
            case 0:
                for (JPollenPolygon entry : polygons) {
                    // Same per-polygon region lookup as for today, with the same need for a
                    // matching region id.
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getHasel();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 1:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getErle();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 2:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getBirke();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 3:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getGraeser();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 4:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getRoggen();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 5:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getBeifuss();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 6:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getAmbrosia();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 7:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getEsche();
                    setupPolygonTomorrow(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            // As for today, an index outside 0 to 7 skips the lookups and resets every polygon to
            // the default look.
            default:
                for (JPollenPolygon entry : polygons) {
                    setupPolygonDefault(res, entry);
                }
        }
    }

    /**
     * Uses the same polle-to-pollen mapping as setupToday, but applies the colours and level for
     * the day after tomorrow.
     */
    private void setupDayafterTo(Context context, int polle, JPolleninfo jPolleninfo) {
        Resources res = context.getResources();
        JPolle jPolle;
        JPartregion partregion;

        switch (polle) {
            case 0:
                for (JPollenPolygon entry : polygons) {
                    // Same per-polygon region lookup as for the other days, with the same need for
                    // a matching region id.
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getHasel();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 1:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getErle();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 2:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getBirke();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 3:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getGraeser();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 4:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getRoggen();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 5:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getBeifuss();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 6:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getAmbrosia();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            case 7:
                for (JPollenPolygon entry : polygons) {
                    partregion = jPolleninfo.getRegionForRegionID(entry.getRegionId());
                    jPolle = partregion.getEsche();
                    setupPolygonDayafterTo(res, entry, partregion.getRegionname(), jPolle);
                }
                break;
            // As for the other days, an index outside 0 to 7 resets every polygon to the default
            // look.
            default:
                for (JPollenPolygon entry : polygons) {
                    setupPolygonDefault(res, entry);
                }
        }
    }

    /**
     * The JPolle getters return resource ids, which res.getColor turns into colour ints; the label
     * is the intensity text for today's level, so the fill colour, text colour and label all
     * describe the same day.
     */
    private void setupPolygonToday(Resources res, JPollenPolygon entry, String regionName, JPolle jPolle) {
        entry.setup(res.getColor(jPolle.getFillColorToday()),
                res.getColor(jPolle.getTextColorToday()),
                regionName,
                jPolle.getIntensityString(jPolle.getToday()));
    }

    /**
     * Same as the today helper but reads tomorrow's fill colour, text colour and level, so the
     * three values stay consistent with each other.
     */
    private void setupPolygonTomorrow(Resources res, JPollenPolygon entry, String regionName, JPolle jPolle) {
        entry.setup(res.getColor(jPolle.getFillColorTomorrow()),
                res.getColor(jPolle.getTextColorTomorrow()),
                regionName,
                jPolle.getIntensityString(jPolle.getTomorrow()));
    }

    /**
     * Same as the today helper but reads the colours and level for the day after tomorrow, through
     * getDayafter_to.
     */
    private void setupPolygonDayafterTo(Resources res, JPollenPolygon entry, String regionName, JPolle jPolle) {
        entry.setup(res.getColor(jPolle.getFillColorDayafterTo()),
                res.getColor(jPolle.getTextColorDayafterTo()),
                regionName,
                jPolle.getIntensityString(jPolle.getDayafter_to()));
    }

    /**
     * Used when no pollen type matches: fixed colour resources, an empty region name, and the
     * region-not-found string resource as the polygon's text.
     */
    private void setupPolygonDefault(Resources res, JPollenPolygon entry) {
        entry.setup(res.getColor(R.color.dwd_lvl_0),
                res.getColor(R.color.primary_text),
                "",
                res.getString(R.string.snackbar_regionnotfound));
    }
}
