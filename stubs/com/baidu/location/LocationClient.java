// Stand-in for the Baidu location SDK, which no registry serves. start() reads the device's last
// known location from Android's LocationManager (GPS, then network, then passive provider) and
// hands it, synchronously, to the registered listeners; each start() delivers once.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * The option is stored but never read, so the scan span brings no repeated fixes, unlike the
     * real client.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        BDLocation result = lastKnown();
        for (BDLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(result);
        }
    }

    /**
     * Only clears the flag, since nothing is running between calls to start.
     */
    public void stop() {
        started = false;
    }

    private BDLocation lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER};
            for (String provider : providers) {
                Location loc = null;
                try {
                    loc = lm.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission, or no such provider on this device
                }
                if (loc != null) {
                    int type = LocationManager.GPS_PROVIDER.equals(loc.getProvider())
                            ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                    return new BDLocation(loc.getLatitude(), loc.getLongitude(), type);
                }
            }
        }
        return new BDLocation(0, 0, BDLocation.TypeCriteriaException);
    }
}
