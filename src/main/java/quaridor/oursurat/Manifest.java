/*
 * Holds permission name strings as constants in the nested permission class.
 */
package quaridor.oursurat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="quaridor.oursurat.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="info.androidhive.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
