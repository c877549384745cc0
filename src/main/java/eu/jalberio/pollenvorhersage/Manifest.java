/*
 * Holds the app's C2D message permission name as a string constant inside a nested permission
 * class.
 */
package eu.jalberio.pollenvorhersage;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "eu.jalberio.pollenvorhersage.permission.C2D_MESSAGE";
    }
}
