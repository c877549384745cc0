/*
 * Extends JPartregion with an optional list of part regions, so a region keeps its own id, name
 * and eight pollen values and may also be split into parts.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

import java.util.ArrayList;

public class JRegion extends JPartregion {
    ArrayList<JPartregion> partregion;

    public JRegion() {
    }

    public JRegion(int regionid, String regionname, JPolle hasel, JPolle erle, JPolle esche, JPolle birke, JPolle graeser, JPolle roggen, JPolle beifuss, JPolle ambrosia, ArrayList<JPartregion> partregion) {
        super(regionid, regionname, hasel, erle, esche, birke, graeser, roggen, beifuss, ambrosia);
        this.partregion = partregion;
    }

    /**
     * True only for a non-null, non-empty list; JPolleninfo builds items from the region itself
     * otherwise.
     */
    public boolean hasPartregions() {
        return partregion != null && partregion.size() > 0;
    }

    /**
     * Returns 0 rather than failing when the list is null.
     */
    public int getPartregionCount() {
        return partregion != null ? partregion.size() : 0;
    }

    public ArrayList<JPartregion> getPartregion() {
        return partregion;
    }

    public void setPartregion(ArrayList<JPartregion> partregion) {
        this.partregion = partregion;
    }
}
