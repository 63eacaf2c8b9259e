// Stand-in for Baidu location SDK's client: the fix comes from system property youjia.location ("lat,lng,province,city,district").
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    static final String DEFAULT = "30.5190,114.4060,湖北省,武汉市,洪山区";
    private final LocationClientOption option;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /**
     * The context is ignored here, unlike Baidu's client, which uses it to bind to its location
     * service.
     */
    public LocationClient(Context context, LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() { return started; }
    public void start() { started = true; }
    public void stop() { started = false; }

    /** Hands every listener the current fix before returning; nothing happens while stopped. */
    public void requestLocation() {
        if (!started) return;
        BDLocation loc = new BDLocation();
        String[] f = System.getProperty("youjia.location", DEFAULT).split(",");
        try {
            if (f.length >= 4) {
                loc.lat = Double.parseDouble(f[0].trim());
                loc.lng = Double.parseDouble(f[1].trim());
                if (option.needAddress) {
                    loc.province = f[2].trim();
                    loc.city = f[3].trim();
                    loc.district = f.length > 4 ? f[4].trim() : null;
                }
            }
        } catch (NumberFormatException e) {
            loc = new BDLocation();
        }
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(loc);
        }
    }
}
