/*
 * Holds a rectangular area as two corner points, a northeast and a southwest coordinate.
 * JMapsGeocodeGeometry uses this same shape for both its bounds and its viewport.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder;

public class JMapsGeocodeBoundary {

    private JMapsGeocodeCoordinates northeast;
    private JMapsGeocodeCoordinates southwest;

    public JMapsGeocodeBoundary() {
    }

    /**
     * Stores both corner references as given. Either may be null, as it is after the no-argument
     * constructor.
     */
    public JMapsGeocodeBoundary(JMapsGeocodeCoordinates northeast, JMapsGeocodeCoordinates southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public JMapsGeocodeCoordinates getNortheast() {
        return northeast;
    }

    public void setNortheast(JMapsGeocodeCoordinates northeast) {
        this.northeast = northeast;
    }

    public JMapsGeocodeCoordinates getSouthwest() {
        return southwest;
    }

    public void setSouthwest(JMapsGeocodeCoordinates southwest) {
        this.southwest = southwest;
    }
}
