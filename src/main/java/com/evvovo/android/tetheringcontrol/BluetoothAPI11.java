package com.evvovo.android.tetheringcontrol;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Drives Bluetooth PAN tethering through reflection on the non-public
 * android.bluetooth.BluetoothPan class. If no adapter is found or the lookup throws, the
 * methods stay empty and the service instance null.
 */
public class BluetoothAPI11 {
	
	Class<?> classBluetoothPan = null;
	Class<?>[] noParams = {};
	Constructor<?> BluetoothPanCon = null;
	BluetoothAdapter mBa;
	Method[] mBlueToothMethods = {};
	private Context mContext;
	Object mServiceInstance;
	
	public BluetoothAPI11(Context context){
		mContext = context;
		
		//if running on the old SDK use this method
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
			mBa = getBluetoothAdapter();
		} else {
			mBa = getBluetoothAdapterAPI18();
		}
		
		//if the adapter is null block this
		if(mBa != null){
			
			try{
				// Any failure from here on is only printed, which leaves mBlueToothMethods empty and
				// mServiceInstance null.
				classBluetoothPan = Class.forName("android.bluetooth.BluetoothPan");
				
				//get the constructor and create a new instance
				BluetoothPanCon = classBluetoothPan.getDeclaredConstructor(Context.class,
						BluetoothAdapter.class);
				// The constructor is not public, so access has to be forced before newInstance.
				BluetoothPanCon.setAccessible(true);
				mServiceInstance = BluetoothPanCon.newInstance(
						mContext, mBa);
				mBlueToothMethods = classBluetoothPan.getDeclaredMethods();
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Toast.makeText(context, R.string.no_bluetooth, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Turns Bluetooth tethering on
	 * 
	 * @return true is bluetooth on false if off
	 */
	public boolean bluetoothTetheringOn(){
		boolean result = false;
		// Empty when the constructor could not create the service, so nothing is invoked.
		Method[] methods = mBlueToothMethods;
		
		// Every declared method with this name is invoked. An argument mismatch is caught and
		// printed.
		for(Method method : methods){
			if(method.getName().equals("setBluetoothTethering")){
				
				try {
					method.invoke(mServiceInstance, true);
					mBa.enable();
					// Blocks the calling thread for 2 seconds before reading the state back. If
					// interrupted, the result stays false.
					Thread.sleep(2000);
					result = isBlueTetheringOn();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Turns Bluetooth tethering off
	 */
	public void bluetoothTetheringOff(){
        Method[] methods = mBlueToothMethods;
		
		for(Method method : methods){
			if(method.getName().equals("setBluetoothTethering")){
				
				try {
					method.invoke(mServiceInstance, false);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} 
				// The adapter is disabled even when the reflective call threw.
				mBa.disable();
			}
		}
	}
	
	/**
	 * Checks to see if Bluetooth tether is on or off
	 * 
	 * @return true if on, false if off
	 */
	public boolean isBlueTetheringOn(){
		boolean tetherOn = false;
		Method[] methods = mBlueToothMethods;
		
		for(Method method : methods){
			if(method.getName().equals("isTetheringOn")){
				try{
					// Stays false when there is no adapter or no isTetheringOn method is declared.
					if(mBa != null){
						tetherOn = (Boolean) method.invoke(mServiceInstance, noParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return tetherOn;
	}
	
	private BluetoothAdapter getBluetoothAdapter(){
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private BluetoothAdapter getBluetoothAdapterAPI18(){
		BluetoothManager manager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class BluetoothServiceListener implements BluetoothProfile.ServiceListener{

		private final Context context;
		
		public BluetoothServiceListener(Context aContext) {
			context = aContext;
		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d("TetheringControl", "Connected");
			
		}

		@Override
		public void onServiceDisconnected(int profile) {
			
		}
		
	}
		
}
