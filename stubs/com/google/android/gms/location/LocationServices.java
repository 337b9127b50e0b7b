// Stand-in for Google Play services' LocationServices (the on-device fused location service is
// not available here). The last location comes from Android's LocationManager (GPS provider,
// then network provider) through the client's context, so a run sets it the way the phone
// would (Robolectric's ShadowLocationManager). Without ACCESS_FINE_LOCATION or
// ACCESS_COARSE_LOCATION it throws SecurityException.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }

    public static final class FusedLocationApi {

        private FusedLocationApi() {
        }

        public static Location getLastLocation(GoogleApiClient client) {
            Context context = client.getContext();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_FINE_LOCATION or "
                        + "ACCESS_COARSE_LOCATION permission");
            }
            LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            for (String provider : new String[] {LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        return location;
                    }
                } catch (IllegalArgumentException unknownProvider) {
                    // provider not present on this device: try the next one
                }
            }
            return null;
        }
    }
}
