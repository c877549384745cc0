package eu.jalberio.pollenvorhersage.api.v1.io;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import eu.jalberio.pollenvorhersage.api.v1.MapsGeocodeApi;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder.JMapsGeocodeInfo;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistory;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPartregion;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JResult;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static helpers for blocking OkHttp calls, each creating its own client. Android rejects network
 * calls on the main thread, so these must run elsewhere. Failures come back as null, 0 or false
 * rather than as exceptions.
 */
public class IOManager {

    private static final String LOGTAG = IOManager.class.getSimpleName();
    private IOManager() {
        // hidden
    }

    /**
     * Get Pollenmessdaten over the rest api
     *
     * @return JPolleninfo
     */

    private static final int POLLENJSON_MAXTRYS = 10;
    /**
     * The loop repeats only while the status is an error or the body parses to null, e.g. an empty
     * body, for which Gson returns null. The raw JSON is stored through PollenManager only once
     * parsing gave an object.
     */
    public static JPolleninfo getJPolleninfo(Context context) {
        JPolleninfo jpi = null;
        for (int i = 0; i < POLLENJSON_MAXTRYS; i++) {
            try {
                // Init okhttp client
                OkHttpClient client = new OkHttpClient();

                // build request
                Request request = new Request.Builder()
                        .url(PollenApi.URL_FORECAST)
                        .build();

                // get response
                Response response = client.newCall(request).execute();
                // string() consumes the body stream, so it cannot be read a second time.
                String pollenJson = response.body().string();
                response.body().close();
                Gson gson = new Gson();
                jpi = response.isSuccessful() ? gson.fromJson(pollenJson, JPolleninfo.class) : null;

                // If we get Data we cancel the loop and save the data
                if (jpi != null) {
                    PollenManager pm = new PollenManager(context);
                    pm.setPollenJson(pollenJson);
                    break;
                }


            } catch (Exception e) {
                Log.d(LOGTAG, e.toString());
                // A failed request is not retried
                return null;
            }
        }
        return jpi;
    }

    /**
     * Get Pollenmessdaten static file
     *
     * @return JPolleninfo
     */
    public static JPolleninfo getStaticJPolleninfo(Context context) {
        // This loop repeats on non-2xx responses, up to POLLENJSON_MAXTRYS times with no pause.
        // Any exception ends all tries and yields null.
        try {
            for (int i = 0; i < POLLENJSON_MAXTRYS; i++) {
                // Init okhttp client
                OkHttpClient client = new OkHttpClient();

                // build request
                Request request = new Request.Builder()
                        .url(PollenApi.URL_STATIC_FORECAST)
                        .build();

                // get response
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String pollenJson = response.body().string();
                    response.body().close();
                    PollenManager pm = new PollenManager(context);
                    Gson gson = new Gson();
                    // Parsed before it is stored, so a body that is no forecast keeps the stored
                    // JSON.
                    JPolleninfo jpi = gson.fromJson(pollenJson, JPolleninfo.class);
                    if (jpi != null) pm.setPollenJson(pollenJson);
                    return jpi;
                }
                // Releases the unsuccessful response before the next try.
                response.body().close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Get RegionId for latlon over the location service of the rest api
     *
     * @param lat
     * @param lon
     *
     * @return regionID (jpt.getRegionid())
     */
    public static int getRegionIDForLatLon(double lat, double lon) {
        // 0 is the result for any failure, including a network error or a body that parses to
        // null.
        int regionID = 0;

        // String.valueOf on a double always uses "." and may switch to exponent form. Lat 52.52
        // and lon 13.405 give ".../location/52.52/13.405", but 0.0001 becomes "1.0E-4".
        try {
            // Init okhttp client and gson
            OkHttpClient client = new OkHttpClient();

            // build request
            Request request = new Request.Builder()
                    .url(PollenApi.URL_GETREGIONID+String.valueOf(lat)+"/"+String.valueOf(lon))
                    .build();

            // get response
            Response response = client.newCall(request).execute();

            // fetch data to jpt and json string
            Gson gson = new Gson();
            JPartregion jpt = gson.fromJson(response.body().string(), JPartregion.class);
            regionID = jpt.getRegionid();
        } catch (Exception e) {
            Log.d(LOGTAG, e.toString());
        }

        return regionID;
    }

    public static JHistory getJHistoryComplete(Context context) {
        JHistory jth = null;

        try {
            // Init okhttp client and gson
            OkHttpClient client = new OkHttpClient();

            // build request
            Request request = new Request.Builder()
                    .url(PollenApi.URL_HISTORY)
                    .build();

            // get response
            Response response = client.newCall(request).execute();

            // fetch data to jth and json string
            Gson gson = new Gson();
            jth = gson.fromJson(response.body().string(), JHistory.class);
        } catch (Exception e) {
            Log.d(LOGTAG, e.toString());
        }
        return jth;
    }

    public static JHistory getJHistoryForTimestamp(Context context, long timestamp) {
        JHistory jth = null;

        try {
            // Init okhttp client and gson
            OkHttpClient client = new OkHttpClient();

            // build request
            Request request = new Request.Builder()
                    .url(PollenApi.URL_HISTORY + String.valueOf(timestamp))
                    .build();

            // get response
            Response response = client.newCall(request).execute();

            // fetch data to jth and json string
            Gson gson = new Gson();
            jth = gson.fromJson(response.body().string(), JHistory.class);
        } catch (Exception e) {
            Log.d(LOGTAG, e.toString());
        }
        return jth;
    }

    /**
     * Returns true only if the JSON body reports status 200. A 500, any other code, a null parse
     * or any exception all leave false.
     */
    public static boolean updatePushServiceSubscription(Context context, String subscribeUrl, String regid) {
        boolean rv = false;
        // Gson.toJson quotes and escapes regid, so quotes inside it still give valid JSON. A null
        // regid is sent as {"regid":null}.
        try {
            // Send the RegisterID to the given subscription url
            // Build the instance type for okhttp request
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // Create the json String for okhttp post request
            String json = "{\"regid\":" + new Gson().toJson(regid) + "}";
            // Create the request body
            RequestBody body = RequestBody.create(JSON, json);

            // New okhttp client instance
            OkHttpClient client = new OkHttpClient();
            // Build the request object
            Request request = new Request.Builder()
                    .url(subscribeUrl)
                    .post(body)
                    .build();
            // execute the request
            Response response = client.newCall(request).execute();
            // make a new json object for test the server response
            Gson gson = new Gson();
            JResult jr = gson.fromJson(response.body().string(), JResult.class);
            // Test the server response
            switch (jr.getStatus()) {
                case PollenApi.RESULT_OK:
                    // Response is successful and server data are updated
                    rv = true;
                    break;
                case PollenApi.RESULT_ERROR:
                    // Response is not successful
                    rv = false;
                    break;
            }
            // return response status
        } catch (Exception e) {
            Log.d(LOGTAG, e.toString());
        }
        return rv;
    }

    /**
     * Same result rule as updatePushServiceSubscription: true only for status 200 in the body.
     */
    public static boolean updatePushServiceRegId(String oldRegId, String newRegId, String updateUrl) {
        boolean rv = false;

        try {
            // Send the new RegisterID to server for update the device registration
            // Build the instance type for okhttp request
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // Create the json String for okhttp post request
            Gson jsonWriter = new Gson();
            // Both ids go through Gson for quoting. For example, "a" and "b" give
            // {"oldRegId":"a","newRegId":"b"}.
            String json = "{\"oldRegId\":"+jsonWriter.toJson(oldRegId)+",\"newRegId\":"+jsonWriter.toJson(newRegId)+"}";

            // Create the request body
            RequestBody body = RequestBody.create(JSON, json);

            // New okhttp client instance
            OkHttpClient client = new OkHttpClient();
            // Build the request object
            Request request = new Request.Builder()
                    .url(updateUrl)
                    .post(body)
                    .build();
            // execute the request
            Response response = client.newCall(request).execute();
            // make a new json object for test the server response
            Gson gson = new Gson();
            JResult jr = gson.fromJson(response.body().string(), JResult.class);
            // Test the server response
            switch (jr.getStatus()) {
                case PollenApi.RESULT_OK:
                    // Response is successful and server data are updated
                    rv = true;
                    break;
                case PollenApi.RESULT_ERROR:
                    // Response is not successful
                    rv = false;
                    break;
            }
            // return response status
        } catch (Exception e) {
            Log.d(LOGTAG, e.toString());
        }
        return rv;
    }

    /**
     * Mode values for getLocationInfo. Any other value falls back to Google.
     */
    public static final int MODE_GEOCODE_GOOGLE = 0;
    public static final int MODE_GEOCODE_JALBERIO = 1;
    public static JMapsGeocodeInfo getLocationInfoFromGoogle(String address) {
        return getLocationInfo(address, MODE_GEOCODE_GOOGLE);
    }

    private static JMapsGeocodeInfo getLocationInfoFromJalberio(String address) {
        return getLocationInfo(address, MODE_GEOCODE_JALBERIO);
    }

    /**
     * Returns null on any failure, including a MalformedURLException from new URL(...).
     */
    private static JMapsGeocodeInfo getLocationInfo(String address, int mode) {
        JMapsGeocodeInfo jmgi;
        try {

            String geocodeUrl;
            switch (mode) {

                case MODE_GEOCODE_GOOGLE:
                    geocodeUrl = getGeocoderGoogleUri(address);
                    break;

                case MODE_GEOCODE_JALBERIO:
                    geocodeUrl = getGeocoderJalberioUri(address);
                    break;

                default:
                    geocodeUrl = getGeocoderGoogleUri(address);
                    break;
            }

            // Load the geocode suggestions in json format
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(new URL(geocodeUrl))
                    .build();
            Response response = client.newCall(request).execute();

            Gson gson = new Gson();
            // The body is parsed whatever the HTTP status, so an error reply in JSON still yields
            // an object.
            jmgi = gson.fromJson(response.body().string(), JMapsGeocodeInfo.class);

        } catch (Exception e) {
            Log.d(LOGTAG, e.toString());
            jmgi = null;
        }
        return jmgi;
    }

    /**
     * URLEncoder applies form encoding with UTF-8, so "Bad Tölz" becomes "Bad+T%C3%B6lz". UTF-8 is
     * always supported, so the declared exception does not occur here.
     */
    private static String getGeocoderGoogleUri(String address) throws UnsupportedEncodingException {
        return MapsGeocodeApi.URL_BASE_GOOGLE + "?" +
                MapsGeocodeApi.REQUEST_PROPERTY_ADDRESS + "=" + URLEncoder.encode(address, "UTF-8") + "&"
                + MapsGeocodeApi.REQUEST_PROPERTY_SENSOR + "=" + MapsGeocodeApi.REQUEST_PROPERTY_SENSOR_DEFAULTVALUE + "&"
                + MapsGeocodeApi.REQUEST_PROPERTY_REGION + "=" + MapsGeocodeApi.REQUEST_PROPERTY_REGION_DEFAULTVALUE + "&"
                + MapsGeocodeApi.REQUEST_PROPERTY_LANGUAGE + "=" + MapsGeocodeApi.REQUEST_PROPERTY_LANGUAGE_DEFAULTVALUE;
    }

    /**
     * Same encoding, appended as the last path segment, e.g. ".../location/lookup/Bad+T%C3%B6lz".
     */
    private static String getGeocoderJalberioUri(String address) throws UnsupportedEncodingException {
        return MapsGeocodeApi.URL_BASE_JALBERIO + URLEncoder.encode(address, "UTF-8");
    }
}
