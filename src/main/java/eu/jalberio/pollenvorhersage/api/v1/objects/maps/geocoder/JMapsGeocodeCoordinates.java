package eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder;

/**
 * A point given by latitude and longitude in degrees.
 */
public class JMapsGeocodeCoordinates {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
