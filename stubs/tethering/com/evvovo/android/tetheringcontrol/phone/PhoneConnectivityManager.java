/*
 * Stand-in for the phone's tethering hardware, which can't be had here: a Robolectric shadow of
 * the ConnectivityManager methods that the app reaches. The phone has one tetherable interface of
 * each kind, which its kind's pattern matches; tether and untether switch them. Its state is the
 * one phone's, so it is static; tests reset it before each run.
 */
package com.evvovo.android.tetheringcontrol.phone;

import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class PhoneConnectivityManager extends ShadowConnectivityManager {
    private static final String USB = "usb0", WIFI = "wlan0", BLUETOOTH = "bt-pan";
    private static final List<String> INTERFACES = Arrays.asList(USB, WIFI, BLUETOOTH);
    private static final Set<String> tethered = new CopyOnWriteArraySet<>();
    /** False: the phone has no tetherable interface at all. */
    public static volatile boolean hasInterfaces = true;

    public static void resetPhone() {
        tethered.clear();
        hasInterfaces = true;
    }

    private static String[] tetherable(String pattern) {
        return hasInterfaces ? new String[] {pattern} : new String[0];
    }

    @Implementation
    protected String[] getTetherableUsbRegexs() {
        return tetherable("usb\\d");
    }

    @Implementation
    protected String[] getTetherableWifiRegexs() {
        return tetherable("wlan\\d");
    }

    @Implementation
    protected String[] getTetherableBluetoothRegexs() {
        return tetherable(BLUETOOTH);
    }

    @Implementation
    protected String[] getTetherableIfaces() {
        List<String> free = new ArrayList<>(hasInterfaces ? INTERFACES : List.of());
        free.removeAll(tethered);
        return free.toArray(new String[0]);
    }

    @Implementation
    protected boolean isTetheringSupported() {
        return true;
    }

    @Implementation
    protected int tether(String iface) {
        if (!hasInterfaces || !INTERFACES.contains(iface)) {
            return ConnectivityManager.TETHER_ERROR_UNKNOWN_IFACE;
        }
        tethered.add(iface);
        return ConnectivityManager.TETHER_ERROR_NO_ERROR;
    }

    @Implementation
    protected int untether(String iface) {
        return tethered.remove(iface) ? ConnectivityManager.TETHER_ERROR_NO_ERROR
                : ConnectivityManager.TETHER_ERROR_UNKNOWN_IFACE;
    }

    @Implementation
    protected String[] getTetheredIfaces() {
        return tethered.toArray(new String[0]);
    }
}
