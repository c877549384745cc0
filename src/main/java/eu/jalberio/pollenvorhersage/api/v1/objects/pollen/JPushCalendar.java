/*
 * Mutable holder for a single long timestamp, read and written through its getter and setter.
 */
package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

public class JPushCalendar {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
