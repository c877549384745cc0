/*
 * Top-level holder for a geocode lookup: a list of JMapsGeocodeResult entries plus a status
 * string, each with a plain getter and setter.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder;

import java.util.ArrayList;

public class JMapsGeocodeInfo {

    private ArrayList<JMapsGeocodeResult> results;
    private String status;

    public JMapsGeocodeInfo() {
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getResults.
     */
    public JMapsGeocodeInfo(ArrayList<JMapsGeocodeResult> results, String status) {
        this.results = results;
        this.status = status;
    }

    public ArrayList<JMapsGeocodeResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<JMapsGeocodeResult> results) {
        this.results = results;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
