/*
 * One timestamped record of a history series: the long timestamp z plus 27 int values under the
 * keys p11 through p124. The accessors expose z as getTimestamp/setTimestamp and each int under
 * its own key name. A record is built either empty, from a timestamp alone, or from all 28 values
 * at once.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

public class JHistoryPolle {
    // Timestamp, stored under the JSON key "z"
    private long z;
    /**
     * The key numbers are not contiguous. p20 and p50 stand alone, while other groups run to two,
     * three or four entries (p101 to p103, p121 to p124). Any loop or mapping over these fields
     * must therefore list them explicitly.
     */
    private int p11;
    private int p12;
    private int p20;
    private int p31;
    private int p32;
    private int p41;
    private int p42;
    private int p43;
    private int p50;
    private int p61;
    private int p62;
    private int p71;
    private int p72;
    private int p81;
    private int p82;
    private int p91;
    private int p92;
    private int p101;
    private int p102;
    private int p103;
    private int p111;
    private int p112;
    private int p113;
    private int p121;
    private int p122;
    private int p123;
    private int p124;

    /**
     * Leaves z and every int field at 0, Java's default for primitives, so an unset value cannot
     * be told apart from a real zero.
     */
    public JHistoryPolle() {
    }

    /**
     * Sets only the timestamp; all 27 int values remain 0 until set.
     */
    public JHistoryPolle(long timestamp) {
        this.z = timestamp;
    }

    /**
     * Parameters follow the field order exactly, the timestamp first and then p11 through p124.
     * Swapping two int arguments still compiles because they share the same type.
     */
    public JHistoryPolle(long timestamp, int p11, int p12, int p20, int p31, int p32, int p41, int p42, int p43, int p50, int p61, int p62, int p71, int p72, int p81, int p82, int p91, int p92, int p101, int p102, int p103, int p111, int p112, int p113, int p121, int p122, int p123, int p124) {
        this.z = timestamp;
        this.p11 = p11;
        this.p12 = p12;
        this.p20 = p20;
        this.p31 = p31;
        this.p32 = p32;
        this.p41 = p41;
        this.p42 = p42;
        this.p43 = p43;
        this.p50 = p50;
        this.p61 = p61;
        this.p62 = p62;
        this.p71 = p71;
        this.p72 = p72;
        this.p81 = p81;
        this.p82 = p82;
        this.p91 = p91;
        this.p92 = p92;
        this.p101 = p101;
        this.p102 = p102;
        this.p103 = p103;
        this.p111 = p111;
        this.p112 = p112;
        this.p113 = p113;
        this.p121 = p121;
        this.p122 = p122;
        this.p123 = p123;
        this.p124 = p124;
    }

    /**
     * Returns z exactly as stored; no unit conversion or time zone is applied here.
     */
    public long getTimestamp() {
        return z;
    }

    public void setTimestamp(long timestamp) {
        this.z = timestamp;
    }

    /**
     * Each int getter and setter from here on reads or writes its same-named field directly, with
     * no range check, so negative or large values pass through unchanged.
     */
    public int getP11() {
        return p11;
    }

    public void setP11(int p11) {
        this.p11 = p11;
    }

    public int getP12() {
        return p12;
    }

    public void setP12(int p12) {
        this.p12 = p12;
    }

    public int getP20() {
        return p20;
    }

    public void setP20(int p20) {
        this.p20 = p20;
    }

    public int getP31() {
        return p31;
    }

    public void setP31(int p31) {
        this.p31 = p31;
    }

    public int getP32() {
        return p32;
    }

    public void setP32(int p32) {
        this.p32 = p32;
    }

    public int getP41() {
        return p41;
    }

    public void setP41(int p41) {
        this.p41 = p41;
    }

    public int getP42() {
        return p42;
    }

    public void setP42(int p42) {
        this.p42 = p42;
    }

    public int getP43() {
        return p43;
    }

    public void setP43(int p43) {
        this.p43 = p43;
    }

    public int getP50() {
        return p50;
    }

    public void setP50(int p50) {
        this.p50 = p50;
    }

    public int getP61() {
        return p61;
    }

    public void setP61(int p61) {
        this.p61 = p61;
    }

    public int getP62() {
        return p62;
    }

    public void setP62(int p62) {
        this.p62 = p62;
    }

    public int getP71() {
        return p71;
    }

    public void setP71(int p71) {
        this.p71 = p71;
    }

    public int getP72() {
        return p72;
    }

    public void setP72(int p72) {
        this.p72 = p72;
    }

    public int getP81() {
        return p81;
    }

    public void setP81(int p81) {
        this.p81 = p81;
    }

    public int getP82() {
        return p82;
    }

    public void setP82(int p82) {
        this.p82 = p82;
    }

    public int getP91() {
        return p91;
    }

    public void setP91(int p91) {
        this.p91 = p91;
    }

    public int getP92() {
        return p92;
    }

    public void setP92(int p92) {
        this.p92 = p92;
    }

    /**
     * From p101 on the keys have three digits, but the accessors keep the same plain naming,
     * getP101 and setP101.
     */
    public int getP101() {
        return p101;
    }

    public void setP101(int p101) {
        this.p101 = p101;
    }

    public int getP102() {
        return p102;
    }

    public void setP102(int p102) {
        this.p102 = p102;
    }

    public int getP103() {
        return p103;
    }

    public void setP103(int p103) {
        this.p103 = p103;
    }

    public int getP111() {
        return p111;
    }

    public void setP111(int p111) {
        this.p111 = p111;
    }

    public int getP112() {
        return p112;
    }

    public void setP112(int p112) {
        this.p112 = p112;
    }

    public int getP113() {
        return p113;
    }

    public void setP113(int p113) {
        this.p113 = p113;
    }

    public int getP121() {
        return p121;
    }

    public void setP121(int p121) {
        this.p121 = p121;
    }

    public int getP122() {
        return p122;
    }

    public void setP122(int p122) {
        this.p122 = p122;
    }

    public int getP123() {
        return p123;
    }

    public void setP123(int p123) {
        this.p123 = p123;
    }

    /**
     * p124 is the last field and belongs to the only group with a fourth entry.
     */
    public int getP124() {
        return p124;
    }

    public void setP124(int p124) {
        this.p124 = p124;
    }
}
