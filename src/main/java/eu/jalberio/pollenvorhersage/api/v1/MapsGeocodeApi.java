package eu.jalberio.pollenvorhersage.api.v1;

/**
 * Constants for the geocode requests that IOManager builds. The status strings are the exact
 * values of a geocode reply's status.
 */
public class MapsGeocodeApi {

    // OK        	- indicates that no errors occurred; the address was successfully parsed and at least one geocode was returned.
    public static final String STATUSCODE_OK = "OK";

    // ZERO_RESULTS	- indicates that the geocode was successful but returned no results.
    //              - This may occur if the geocoder was passed a non-existent address.
    public static final String STATUSCODE_ZERORESULT = "ZERO_RESULTS";

    // OVER_QUERY_LIMIT - indicates that you are over your quota.
    public static final String STATUSCODE_OVERQUERYLIMIT = "OVER_QUERY_LIMIT";

    // REQUEST_DENIED - indicates that your request was denied, generally because of lack of a sensor parameter.
    public static final String STATUSCODE_REQUESTDENIED = "REQUEST_DENIED";

    // INVALID_REQUEST - generally indicates that the query (address, components or latlng) is missing.
    public static final String STATUSCODE_INVALIDREQUEST = "INVALID_REQUEST";

    // Attributes for the request for get the geoinformation
    public static final String REQUEST_PROPERTY_ADDRESS = "address";
    /**
     * Every Google request sends sensor, region and language with the fixed default values below.
     * There is no per-call override.
     */
    public static final String REQUEST_PROPERTY_SENSOR = "sensor";
    public static final String REQUEST_PROPERTY_SENSOR_DEFAULTVALUE = "true";
    public static final String REQUEST_PROPERTY_REGION = "region";
    public static final String REQUEST_PROPERTY_REGION_DEFAULTVALUE = "de";
    public static final String REQUEST_PROPERTY_LANGUAGE = "language";
    public static final String REQUEST_PROPERTY_LANGUAGE_DEFAULTVALUE = "de";

    // URL for get Geocode informations
    private static final String SERVER = System.getProperty("pollen.server");
    public static final String URL_BASE_GOOGLE = SERVER == null ? "http://maps.googleapis.com/maps/api/geocode/json" : SERVER + "maps/api/geocode/json";
    /**
     * Ends with "/" because IOManager appends the URL-encoded address directly as the last path
     * segment.
     */
    public static final String URL_BASE_JALBERIO = SERVER == null ? "http://dev.pollen.example/location/lookup/" : SERVER + "location/lookup/";

}
