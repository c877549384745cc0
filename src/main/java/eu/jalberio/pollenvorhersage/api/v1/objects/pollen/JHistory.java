/*
 * Groups history series for eight plants, one ArrayList of JHistoryPolle records per plant. The
 * fields use one-letter names, while the getters and setters use the full plant names. Each list
 * is stored and returned by reference, so callers and this object share the same list instances.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

import java.util.ArrayList;

public class JHistory {

    // Short field names are the JSON keys of the API response
    private ArrayList<JHistoryPolle> h;
    /**
     * e holds the erle series; most letters match the plant name's initial, with the two
     * exceptions noted below.
     */
    private ArrayList<JHistoryPolle> e;
    private ArrayList<JHistoryPolle> b;
    private ArrayList<JHistoryPolle> g;
    private ArrayList<JHistoryPolle> r;
    /**
     * f holds the beifuss series.
     */
    private ArrayList<JHistoryPolle> f;
    private ArrayList<JHistoryPolle> a;
    /**
     * s holds the esche series, while e holds erle.
     */
    private ArrayList<JHistoryPolle> s;

    /**
     * This is the only constructor, so all eight lists must be supplied at creation. esche comes
     * last here, but JPartregion's constructor takes esche third, so check the argument order when
     * moving calls between the two.
     */
    public JHistory(ArrayList<JHistoryPolle> hasel, ArrayList<JHistoryPolle> erle, ArrayList<JHistoryPolle> birke, ArrayList<JHistoryPolle> graeser, ArrayList<JHistoryPolle> roggen, ArrayList<JHistoryPolle> beifuss, ArrayList<JHistoryPolle> ambrosia, ArrayList<JHistoryPolle> esche) {
        this.h = hasel;
        this.e = erle;
        this.b = birke;
        this.g = graeser;
        this.r = roggen;
        this.f = beifuss;
        this.a = ambrosia;
        this.s = esche;
    }

    public ArrayList<JHistoryPolle> getHasel() {
        return h;
    }

    public void setHasel(ArrayList<JHistoryPolle> hasel) {
        this.h = hasel;
    }

    public ArrayList<JHistoryPolle> getErle() {
        return e;
    }

    public void setErle(ArrayList<JHistoryPolle> erle) {
        this.e = erle;
    }

    public ArrayList<JHistoryPolle> getBirke() {
        return b;
    }

    public void setBirke(ArrayList<JHistoryPolle> birke) {
        this.b = birke;
    }

    public ArrayList<JHistoryPolle> getGraeser() {
        return g;
    }

    public void setGraeser(ArrayList<JHistoryPolle> graeser) {
        this.g = graeser;
    }

    public ArrayList<JHistoryPolle> getRoggen() {
        return r;
    }

    public void setRoggen(ArrayList<JHistoryPolle> roggen) {
        this.r = roggen;
    }

    public ArrayList<JHistoryPolle> getBeifuss() {
        return f;
    }

    public void setBeifuss(ArrayList<JHistoryPolle> beifuss) {
        this.f = beifuss;
    }

    public ArrayList<JHistoryPolle> getAmbrosia() {
        return a;
    }

    public void setAmbrosia(ArrayList<JHistoryPolle> ambrosia) {
        this.a = ambrosia;
    }

    public ArrayList<JHistoryPolle> getEsche() {
        return s;
    }

    public void setEsche(ArrayList<JHistoryPolle> esche) {
        this.s = esche;
    }
}
