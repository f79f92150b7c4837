/*
 * Holds the app's custom permission name as a string constant that code can reference.
 */
package melmevio.lwp.lighthousetrueweather;

public final class Manifest {
     public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="melmevio.lwp.lighthousetrueweather.permission.MAPS_RECEIVE";
    }

}
