package eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder;

/**
 * One geocoder result: the formatted address and its geometry, both null when the reply lacks them.
 */
public class JMapsGeocodeResult {

    private String formatted_address;
    private JMapsGeocodeGeometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public JMapsGeocodeGeometry getGeometry() {
        return geometry;
    }
}
