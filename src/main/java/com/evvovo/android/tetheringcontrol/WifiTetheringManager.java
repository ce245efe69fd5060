package com.evvovo.android.tetheringcontrol;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Drives the Wi-Fi hotspot. Every call goes through reflection on the WifiManager's declared
 * methods, matched by name. A missing method or a failed call reads as null, false or off.
 */
public class WifiTetheringManager {
	private WifiManager mWifiManager;
	private Method[] mMethods;
	public WifiTetheringManager(Context context){
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mMethods = mWifiManager.getClass().getDeclaredMethods();
	}

	/**
	 * The hotspot's stored configuration, or null when there is none.
	 */
	public WifiConfiguration getWifiConfiguration() {
		return (WifiConfiguration) invoke("getWifiApConfiguration");
	}

	/**
	 * Stores a WPA-PSK hotspot configuration with this SSID and password.
	 */
	public boolean setAP(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return Boolean.TRUE.equals(invoke("setWifiApConfiguration", config));
	}

	public boolean isWifiTetheringActivated() {
		return Boolean.TRUE.equals(invoke("isWifiApEnabled"));
	}

	/**
	 * Starts the hotspot with its stored configuration and tells whether it is on afterwards.
	 */
	public boolean enableTethering() {
		invoke("startSoftAp", getWifiConfiguration());
		return isWifiTetheringActivated();
	}

	public void disableTethering() {
		invoke("stopSoftAp");
	}

	/**
	 * Turns the hotspot off and on again, so that a changed configuration takes effect.
	 */
	public void resetAP() {
		disableTethering();
		enableTethering();
	}

	private Object invoke(String name, Object... args) {
		for(Method m : mMethods){
			if(m.getName().equals(name)){
				try {
					return m.invoke(mWifiManager, args);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
