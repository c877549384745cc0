// Stand-in for Google Play services' com.google.android.gms.maps.model.Polygon: keeps its values.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final String id;
    private final List<LatLng> points;
    private int fillColor;

    /**
     * Drops the options' stroke colour and width, which the library's Polygon keeps.
     */
    public Polygon(String id, PolygonOptions options) {
        this.id = id;
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
}
