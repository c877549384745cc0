/*
 * Groups the spatial part of a geocode result: a bounding area, a single point location, a
 * location type string and a viewport area. Both areas are JMapsGeocodeBoundary objects, so they
 * share the same northeast/southwest shape, while location is one JMapsGeocodeCoordinates point.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder;

public class JMapsGeocodeGeometry {

    private JMapsGeocodeBoundary bounds;
    private JMapsGeocodeCoordinates location;
    /**
     * Kept as a plain String, so any value passes through getLocation_type and setLocation_type
     * unchanged.
     */
    private String location_type;
    private JMapsGeocodeBoundary viewport;

    public JMapsGeocodeGeometry() {
    }

    public JMapsGeocodeGeometry(JMapsGeocodeBoundary bounds, JMapsGeocodeCoordinates location, String location_type, JMapsGeocodeBoundary viewport) {
        this.bounds = bounds;
        this.location = location;
        this.location_type = location_type;
        this.viewport = viewport;
    }

    public JMapsGeocodeBoundary getBounds() {
        return bounds;
    }

    public void setBounds(JMapsGeocodeBoundary bounds) {
        this.bounds = bounds;
    }

    public JMapsGeocodeCoordinates getLocation() {
        return location;
    }

    public void setLocation(JMapsGeocodeCoordinates location) {
        this.location = location;
    }

    public String getLocation_type() {
        return location_type;
    }

    public void setLocation_type(String location_type) {
        this.location_type = location_type;
    }

    public JMapsGeocodeBoundary getViewport() {
        return viewport;
    }

    public void setViewport(JMapsGeocodeBoundary viewport) {
        this.viewport = viewport;
    }
}
