package com.evvovo.android.tetheringcontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every call goes through reflection on the ConnectivityManager's declared methods, matched by
 * name. The first method with that name is used.
 */
public class USBTetheringManager {
	private ConnectivityManager mConnectivityManager;
	private final String TAG = "TetheringActivitly";
	private Method[] mMethods;
	private String mUsbIface, mIFaces[];
	public USBTetheringManager(Context context){
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mMethods = mConnectivityManager.getClass().getDeclaredMethods();

		mIFaces = getTetherableInterfaces("getTetherableUsbRegexs");

	}

	/**
	 * This returns what the method returns, or false when it is missing or throws.
	 */
	public boolean isTetherable() {

		for(Method m : mMethods){
			if(m.getName().equals("isTetheringSupported")){
				try {
					Log.d(TAG, "is tetherable: " + m.invoke(mConnectivityManager));
					return (Boolean) m.invoke(mConnectivityManager);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				return false;
			}
		}
		return false;
	}


	/**
	 * If the method is missing or the call fails, this returns an empty array. Callers test its
	 * length for interface presence.
	 */
	public String[] getTetherableInterfaces(String methodName) {
		for(Method m : mMethods){
			if(m.getName().equals(methodName)){

				try {
					return (String[]) m.invoke(mConnectivityManager);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return new String[] {};
	}

	/**
	 * mUsbIface, the first USB pattern, is set only inside isUSBTetherOn, so that must have run at
	 * least once before this. Every tetherable interface that matches it is tethered.
	 * The two 1-second sleeps block the caller for about 2 seconds.
	 */
	public boolean enableUSBTethering() {
		if(isTetherable()){
			for(Method m : mMethods){
				if(m.getName().equals("tether")){

					try {
						m.setAccessible(true);
						for(String iface : getTetherableInterfaces("getTetherableIfaces")){
							if(iface.matches(mUsbIface)){
								m.invoke(mConnectivityManager, iface);
							}
						}
						Thread.sleep(1000);
						return isUSBTetherOn();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
		

		return false;
	}
	

	/**
	 * Untethers the tethered interfaces that match the first USB pattern only.
	 */
	public void USBTetherOff() {
		String[] s;
		for(Method m : mMethods){
			if(m.getName().equals("untether")){
				s = getTetherableInterfaces("getTetherableUsbRegexs");

				try {
					m.setAccessible(true);
					for(String iface : getTetherableInterfaces("getTetheredIfaces")){
						if(s.length != 0 && iface.matches(s[0])){
							m.invoke(mConnectivityManager, iface);
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * This sleeps 1 second on the calling thread, which is often the UI thread. It reports true
	 * only when the tethered list contains an interface that matches the first USB pattern.
	 */
	public boolean isUSBTetherOn() {
		String[] s;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		for(Method m : mMethods){
			if(m.getName().equals("getTetheredIfaces")){


				try {
					if(mIFaces.length != 0){
						mUsbIface = mIFaces[0];
					}
					s = (String[]) m.invoke(mConnectivityManager);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					continue;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					continue;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					continue;
				}
				for(int i = 0; i < s.length; i++){
					if(s != null)
						if(mUsbIface != null && s[i].matches(mUsbIface)){
							Log.d(TAG, "USB interface is on: true");
							return true;
						}
				}

			}
		}
		return false;
	}
}
