package eu.jalberio.pollenvorhersage.api.v1.regions;

import java.util.ArrayList;

/**
 * Represents a region from the DWD open weather data service interface
 */
public class DWDRegion {
    private int id;
    private String regionName;
    private ArrayList<DWDPartRegion> partRegions;

    public DWDRegion(int id, String regionName){
        this.id = id;
        this.regionName = regionName;
        this.partRegions = new ArrayList<>();
    }

    /**
     * @return Returns the regions name
     */
    public String getRegionName() {
        return regionName;
    }

    /**
     * @return Returns the region id
     */
    public int getRegionID() {
        return id;
    }

    /**
     * This function adds a subregion to this region
     * @param id subregion id
     * @param partRegionName subregion name
     */
    public void setPartRegion(int id, String partRegionName){
        DWDPartRegion prItem = new DWDPartRegion(id, partRegionName);
        // Subregions keep insertion order, and ids are not checked, so adding the same id twice
        // gives two entries.
        partRegions.add(prItem);
    }

    /**
     * @return Returns a list with all subregions for this region
     */
    public ArrayList<DWDPartRegion> getPartRegions(){
        // Returns the live list, not a copy, so changes by callers alter this region.
        return partRegions;
    }

    /**
     * @return Returns the column name of this region
     */
    public String getDBColumnName() {
        // Same "p" + id scheme as DWDPartRegion, e.g. id 3 gives "p3".
        return "p" + id;
    }
}
