package eu.jalberio.pollenvorhersage.api.v1.regions;

/**
 * Each Region can have more than one subregions. This class represents a subregion.
 */
public class DWDPartRegion {
    private String partRegionName;
    private int id;

    public DWDPartRegion(int id, String partRegionName){
        this.id = id;
        this.partRegionName = partRegionName;
    }

    public String getPartRegionName() {
        return partRegionName;
    }


    public int getPartRegionID() {
        return id;
    }

    /**
     * @return Returns the column name of this subregion
     */
    public String getDBColumnName() {
        // Column name is "p" followed by the subregion id, e.g. id 12 gives "p12".
        return "p" + id;
    }
}
