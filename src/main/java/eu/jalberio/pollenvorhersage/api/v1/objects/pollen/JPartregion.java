/*
 * One region's entry: a numeric id i, a name n and one JPolle forecast per plant, eight in all.
 * Fields use one-letter names, while the accessors use full names. The no-argument constructor
 * leaves the id at 0 and the name and all eight JPolle references null, so callers reading a plant
 * must handle a missing entry.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

public class JPartregion {

    // Short field names are the JSON keys of the API response
    private int i;
    private String n;

    /**
     * The letter mapping matches JHistory: s holds esche and f holds beifuss, and the rest use the
     * plant name's initial.
     */
    private JPolle h;
    private JPolle e;
    private JPolle s;
    private JPolle b;
    private JPolle g;
    private JPolle r;
    private JPolle f;
    private JPolle a;

    public JPartregion() {
    }

    /**
     * Takes esche third, after hasel and erle, which matches the field order here. JHistory's
     * constructor instead takes esche last.
     */
    public JPartregion(int regionid, String regionname, JPolle hasel, JPolle erle, JPolle esche, JPolle birke, JPolle graeser, JPolle roggen, JPolle beifuss, JPolle ambrosia) {
        this.i = regionid;
        this.n = regionname;
        this.h = hasel;
        this.e = erle;
        this.s = esche;
        this.b = birke;
        this.g = graeser;
        this.r = roggen;
        this.f = beifuss;
        this.a = ambrosia;
    }

    public int getRegionid() {
        return i;
    }

    public void setRegionid(int regionid) {
        this.i = regionid;
    }

    public String getRegionname() {
        return n;
    }

    public void setRegionname(String regionname) {
        this.n = regionname;
    }

    /**
     * Returns the stored JPolle as is. This class never calls its setup, so that object's name and
     * drawables exist only once its own methods have run.
     */
    public JPolle getHasel() {
        return h;
    }

    public void setHasel(JPolle hasel) {
        this.h = hasel;
    }

    public JPolle getErle() {
        return e;
    }

    public void setErle(JPolle erle) {
        this.e = erle;
    }

    public JPolle getEsche() {
        return s;
    }

    public void setEsche(JPolle esche) {
        this.s = esche;
    }

    public JPolle getBirke() {
        return b;
    }

    public void setBirke(JPolle birke) {
        this.b = birke;
    }

    public JPolle getGraeser() {
        return g;
    }

    public void setGraeser(JPolle graeser) {
        this.g = graeser;
    }

    public JPolle getRoggen() {
        return r;
    }

    public void setRoggen(JPolle roggen) {
        this.r = roggen;
    }

    public JPolle getBeifuss() {
        return f;
    }

    public void setBeifuss(JPolle beifuss) {
        this.f = beifuss;
    }

    public JPolle getAmbrosia() {
        return a;
    }

    public void setAmbrosia(JPolle ambrosia) {
        this.a = ambrosia;
    }
}
