package eu.jalberio.pollenvorhersage.api.v1.objects.pollen;

/**
 * Reply of the push server. A missing status stays at the default value 0.
 */
public class JResult {
    private int status;

    public int getStatus() {
        return status;
    }
}
