/*
 * Stand-in for the phone's tethering hardware, which can't be had here: a Robolectric shadow of
 * the WifiManager hotspot methods that the app reaches. Like a new phone, the hotspot starts
 * without a configuration; it starts only once one is stored. Its state is the one phone's, so it
 * is static; tests reset it before each run.
 */
package com.evvovo.android.tetheringcontrol.phone;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class PhoneWifiManager extends ShadowWifiManager {
    private static volatile WifiConfiguration apConfiguration;
    private static volatile boolean apEnabled;

    public static void resetHotspot() {
        apConfiguration = null;
        apEnabled = false;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Implementation
    protected boolean startSoftAp(WifiConfiguration wifiConfig) {
        if (apConfiguration == null) {
            return false;
        }
        apEnabled = true;
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        apEnabled = false;
        return true;
    }

    @Implementation
    @Override
    protected WifiConfiguration getWifiApConfiguration() {
        return apConfiguration;
    }

    @Implementation
    @Override
    protected boolean setWifiApConfiguration(WifiConfiguration config) {
        apConfiguration = config;
        return true;
    }
}
