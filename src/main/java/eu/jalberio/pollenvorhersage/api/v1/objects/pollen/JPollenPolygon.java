/*
 * Turns a region's point string into a Google Maps polygon and carries its display data: region
 * id, name, intensity text, and fill and text color. On its first call, setup parses the points
 * into LatLng values and builds PolygonOptions with a black stroke of width 2. On later calls it
 * only recolors the Polygon handed in through setPolygon. setupEmpty stores display data only and
 * builds no geometry.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class JPollenPolygon {

    private int id;
    private String regionName;
    private String intensityString;
    private int fillColor;
    private int textColor;

    /**
     * Raw coordinate text, set to null once parsed, so each object can parse it only once.
     */
    private String points;
    private PolygonOptions polygonOptions;
    private List<LatLng> latLngs;
    private Polygon polygon;

    private boolean setup = false;

    public int getRegionId() {
        return id;
    }

    public JPollenPolygon setupEmpty(int fillColor, int textColor, String regionName, String intensityString) {
        this.fillColor = fillColor;
        this.textColor = textColor;
        this.regionName = regionName;
        this.intensityString = intensityString;

        return this;
    }

    /**
     * Returns this so the id can be chained with setupEmpty, which also returns this.
     */
    public JPollenPolygon setRegionId(int regionId) {
        this.id = regionId;

        return this;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getIntensityString() {
        return intensityString;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public PolygonOptions getPolygonOptions() {
        return polygonOptions;
    }

    /**
     * Requires setPolygon to have run first; until then polygon is null and this call throws
     * NullPointerException.
     */
    public String getPolygonId() {
        return polygon.getId();
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    public void setupPolygon() {
        latLngs = new ArrayList<>();

        // points: comma-separated list of "lat lng" pairs
        String[] pointStrings = points.split(",");

        // Example: "50.1 8.6,50.2 8.7" splits into two pairs, each read as latitude then
        // longitude. A pair with a leading space or no second number makes Double.valueOf or the
        // array index throw.
        for (String point : pointStrings) {
            String[] latlng = point.split(" ");
            latLngs.add(new LatLng(Double.valueOf(latlng[0]), Double.valueOf(latlng[1])));
        }

        points = null;
    }

    public void setup(int fillColor, int textColor, String regionName, String intensityString) {
        this.fillColor = fillColor;
        this.textColor = textColor;
        this.regionName = regionName;
        this.intensityString = intensityString;

        // The first call needs points to be set; it parses them and builds the options. Any later
        // call assumes the map polygon exists and only updates its fill, so setPolygon must run
        // between the first and second call.
        if (setup) {
            setFillColor(fillColor);
        } else {
            setupPolygon();

            polygonOptions = new PolygonOptions();
            polygonOptions.addAll(latLngs);
            polygonOptions.strokeColor(Color.BLACK);
            polygonOptions.strokeWidth(2);
            polygonOptions.fillColor(fillColor);
            setup = true;
        }
    }

    private void setFillColor(int fillColor) {
        polygon.setFillColor(fillColor);
    }
}
