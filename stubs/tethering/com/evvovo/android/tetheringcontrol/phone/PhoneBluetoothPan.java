/*
 * Stand-in for the phone's tethering hardware, which can't be had here: a Robolectric shadow of
 * the hidden BluetoothPan's tethering methods that the app reaches. Its state is the one
 * phone's, so it is static; tests reset it before each run.
 */
package com.evvovo.android.tetheringcontrol.phone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothPan;

@Implements(className = "android.bluetooth.BluetoothPan", isInAndroidSdk = false)
public class PhoneBluetoothPan extends ShadowBluetoothPan {
    private static volatile boolean tetheringOn;

    public static void resetPan() {
        tetheringOn = false;
    }

    @Implementation
    protected void setBluetoothTethering(boolean value) {
        tetheringOn = value;
    }

    @Implementation
    @Override
    protected boolean isTetheringOn() {
        return tetheringOn;
    }
}
