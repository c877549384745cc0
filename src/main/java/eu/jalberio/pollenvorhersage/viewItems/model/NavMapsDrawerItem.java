/*
 * PrimaryDrawerItem that also carries three ints, polleName, polle and day, set in the constructor
 * and read back unchanged. super() leaves every drawer setting at PrimaryDrawerItem's defaults.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class NavMapsDrawerItem extends PrimaryDrawerItem {

    private int polleName;
    private int polle;
    private int day;

    public NavMapsDrawerItem(int polleName, int polle, int day) {
        super();
        this.polleName = polleName;
        this.polle = polle;
        this.day = day;
    }

    public int getPolleName(){
        return polleName;
    }


    public int getPolle() {
        return polle;
    }

    public int getDay() {
        return day;
    }
}
