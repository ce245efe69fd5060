/*
 * Main screen that turns Wi-Fi hotspot, Bluetooth and USB tethering on and off, and shows each
 * state in a switch, a status line and an ongoing notification, next to mobile data counts.
 * onCreate checks which tethering kinds the device offers through
 * USBTetheringManager.getTetherableInterfaces, builds the helpers and then wires the switches.
 * onStart re-syncs the switches, and when the intent carries extras it creates a hotspot and
 * finishes. Two background threads share fields with the UI: one recounts mobile bytes every 30
 * seconds and posts the text through mHandler, the other cancels notifications of interfaces that
 * went down. Notification ids 1, 2 and 3 stand for Wi-Fi, Bluetooth and USB throughout.
 */
package com.evvovo.android.tetheringcontrol;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TetheringActivity extends Activity {
	/**
	 * Created only when the device reports Bluetooth tethering patterns and null otherwise, so
	 * each Bluetooth use is guarded by mHasBluetoothIf or a null check.
	 */
	private BluetoothAPI11 mBluetoothAPI11;
	private EditText mSSID, mPass;
	private Handler mHandler;
	private Switch mUSBSwitch, mWifiSwitch, mBluetoothSwitch;
	private static final String TAG = "TetheringControl";
	private Resources mResources;
	private TextView mWifiActivation, mBluetoothActivation, mUSBActivation, mUsage, mUsage2;
	private CheckBox mDetails;
	private SharedPreferences mSettings;
	private NotificationManager mNotificationManager;
	private WifiTetheringManager mTetheringManager;
	private USBTetheringManager mUSBManager;
	private NotificationThread mThread;
	/**
	 * mStopThread ends the data counter loop and mUncheckUsbSwitch ends NotificationThread; both
	 * are set only in onDestroy, and each loop checks its flag only between 30-second sleeps.
	 */
	private boolean mHasUsbIf, mHasBluetoothIf, mHasWifiIf, mStopThread,
			mDisconnectValue, mUncheckUsbSwitch, mAds;
	private AdView adView;
	private String mTotal;
	private Thread mT1;
	/**
	 * mTotalData is the baseline of mobile rx+tx bytes taken when counting starts, and
	 * mAppDataCount is the bytes counted since then; both survive recreation through the saved
	 * state under ALL_DATA and APP_DATA.
	 */
	private long mTotalData, mAppDataCount;
	private static String ALL_DATA = "all", APP_DATA = "app";
	private String mAppString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "On create called");
		setContentView(R.layout.activity_tethering);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Restoring before startDataUsageRecord lets the baseline subtract the earlier count, so
		// the shown count carries on instead of restarting at zero.
		if (savedInstanceState != null) {
			mTotalData = savedInstanceState.getLong(ALL_DATA);
			mAppDataCount = savedInstanceState.getLong(APP_DATA);
		}

		mHandler = new Handler();
		// The counter thread starts before the usage TextViews are looked up, but its first post
		// runs on the main looper only after onCreate returns, by which time mUsage and mUsage2
		// are set.
		startDataUsageRecord();
		adView = (AdView) findViewById(R.id.adView);
		mUsage = (TextView) findViewById(R.id.usage1_textview);
		mUsage2 = (TextView) findViewById(R.id.usage2_textview);

		// Read again in onResume, so a change made in SettingsActivity applies to the Exit menu
		// item once this screen returns.
		mDisconnectValue = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("disconnect", false);
		ads();

		mTetheringManager = new WifiTetheringManager(getBaseContext());
		// mUSBManager also serves as the probe for all three kinds: getTetherableInterfaces
		// returns an empty array when the named ConnectivityManager method is absent or throws, so
		// a missing method counts as no interface of that kind.
		mUSBManager = new USBTetheringManager(getBaseContext());
		// Do we have USB
		mHasUsbIf = mUSBManager.getTetherableInterfaces(
				"getTetherableUsbRegexs").length != 0;
		// Do we have WIFi
		mHasWifiIf = mUSBManager.getTetherableInterfaces(
				"getTetherableWifiRegexs").length != 0;
		// If we have Bluetooth then enable the BluetoothAPI
		if (mUSBManager.getTetherableInterfaces("getTetherableBluetoothRegexs").length != 0) {
			mBluetoothAPI11 = new BluetoothAPI11(getBaseContext());
			mHasBluetoothIf = true;
		}

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mResources = getResources();
		// Set up the SharedPreferences
		mSettings = getSharedPreferences("details", MODE_PRIVATE);
		mSettings.edit();

		mSSID = (EditText) findViewById(R.id.ssid_edit_text);
		// Not focusable, so the SSID and password fields only display values filled in by the
		// details checkbox.
		mSSID.setFocusable(false);
		mSSID.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mPass = (EditText) findViewById(R.id.password_editText);
		mWifiActivation = (TextView) findViewById(R.id.wifi_text);
		mPass.setFocusable(false);
		mPass.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setWifiText();
		mBluetoothActivation = (TextView) findViewById(R.id.bluetooth_text);
		if (mBluetoothAPI11 != null) {
			setBluetoothText();
		}

		mUSBActivation = (TextView) findViewById(R.id.usb_text);
		// start the usb cancel notification thread
		mThread = new NotificationThread();
		mThread.start();
		mDetails = (CheckBox) findViewById(R.id.details_checkBox);
		mDetails.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box shows the current hotspot SSID and pre-shared key. A null
				// configuration unchecks the box again, which re-enters this listener with false
				// and clears both fields, and then sends the user to the wireless settings.
				if (isChecked) {
					WifiConfiguration config = mTetheringManager
							.getWifiConfiguration();
					if (config != null) {
						String ssid = config.SSID;
						String pass = config.preSharedKey;
						mSSID.setText(ssid);
						mPass.setText(pass);
					} else {
						mDetails.setChecked(false);
						Toast noWifiDetails = Toast.makeText(getBaseContext(),
								R.string.no_wifi_details, Toast.LENGTH_LONG);
						noWifiDetails.show();
						openWifiSettings();
					}
				} else {
					mSSID.setText(null);
					mPass.setText(null);
				}
			}
		});
		// setUpSwitches must run before updateNotifications, which reads the Bluetooth and USB
		// state again.
		setUpSwitches();
		updateNotifications();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart() called");
		// Switches are re-read because tethering may have changed while the screen was hidden;
		// setChecked calls a switch's listener only when the value differs, so a re-sync also runs
		// that switch's enable or disable path.
		setSwitchesOnStart();
		Intent in = getIntent();
		Bundle extras = in.getExtras();
		// The extras "id" and "pw" make this a one-shot request: the hotspot is configured with
		// them, the wireless settings open if setAP reports false, and the activity finishes.
		if (extras != null) {
			String id = extras.getString("id");
			String password = extras.getString("pw");
			Toast hpCreated = Toast.makeText(this, R.string.hotspot_created,
					Toast.LENGTH_SHORT);
			hpCreated.setGravity(Gravity.CENTER, 0, 0);
			hpCreated.show();
			boolean ret = mTetheringManager.setAP(id, password);
			if (!ret) {
				Toast hpNotSet = Toast.makeText(this, R.string.set_hp,
						Toast.LENGTH_LONG);
				hpNotSet.show();
				Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(i);
			} else {
				mTetheringManager.setAP(id, password);
			}
			finish();
		}
		updateNotifications();
	}

	/**
	 * A switch is active only when its interface kind was found in onCreate; otherwise it is
	 * disabled, gets no listener, and its status line says why.
	 */
	private void setUpSwitches() {
		mWifiSwitch = (Switch) findViewById(R.id.wifi_switch);
		if (mHasWifiIf) {
			// The switch is set before its listener is attached, so this first state change starts
			// no tethering.
			mWifiSwitch.setChecked(mTetheringManager.isWifiTetheringActivated());
			mWifiSwitch
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {

								boolean success = mTetheringManager
										.enableTethering();

								// On failure the switch is left checked while the user is sent to
								// the wireless settings; setSwitchesOnStart re-reads the real
								// state in onStart.
								if (!success) {
									openWifiSettings();
									Toast noWifi = Toast.makeText(
											getBaseContext(), R.string.no_wifi,
											Toast.LENGTH_LONG);
									noWifi.show();
								} else {
									setWifiText();
									notifyUser(
											mResources
													.getString(R.string.wifi_notification),
											R.drawable.ic_stat_wifi_noti, 1,
											mResources
													.getString(R.string.wifi_content_title),
											mResources
													.getString(R.string.wifi_content_text));
								}

							} else {
								mTetheringManager.disableTethering();
								setWifiText();
								mNotificationManager.cancel(1);
							}
						}
					});
		} else {
			mWifiSwitch.setEnabled(false);
			mWifiActivation.setText(R.string.no_wifi_iface);
		}
		mBluetoothSwitch = (Switch) findViewById(R.id.bluetooth_switch);
		if (mHasBluetoothIf) {
			mBluetoothSwitch.setChecked(mBluetoothAPI11.isBlueTetheringOn());
			mBluetoothSwitch
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {

								boolean success = mBluetoothAPI11
										.bluetoothTetheringOn();

								if (!success) {
									// Bluetooth failure also opens the general wireless settings
									// screen, the same one used for Wi-Fi.
									openWifiSettings();
									Toast noBluetooth = Toast.makeText(
											getBaseContext(),
											R.string.no_bluetooth,
											Toast.LENGTH_LONG);
									noBluetooth.show();
								} else {
									setBluetoothText();
									notifyUser(
											mResources
													.getString(R.string.bluetooth_notification),
											R.drawable.ic_stat_name_blue, 2,
											mResources
													.getString(R.string.bluetooth_content_title),
											mResources
													.getString(R.string.wifi_content_text));
								}

							} else {
								mBluetoothAPI11.bluetoothTetheringOff();
								setBluetoothText();
								mNotificationManager.cancel(2);
							}
						}
					});
		} else {
			mBluetoothSwitch.setEnabled(false);
			mBluetoothActivation.setText(R.string.no_bluetooth_iface);
		}
		mUSBSwitch = (Switch) findViewById(R.id.usb_switch);
		if (mHasUsbIf) {
			// setUSBText runs isUSBTetherOn, which stores the first USB pattern in mUsbIface.
			// enableUSBTethering matches interfaces against that field, so this call must come
			// before the listener can fire. This call and the one after it each sleep one second
			// on the UI thread.
			setUSBText();
			mUSBSwitch.setChecked(mUSBManager.isUSBTetherOn());
			mUSBSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {

						// Blocks the UI thread for about two seconds (a one-second wait plus the
						// sleep inside isUSBTetherOn) before reporting whether a USB interface
						// appears in the tethered list.
						boolean success = mUSBManager.enableUSBTethering();
						if (!success) {
							openWifiSettings();
							Toast noUSB = Toast.makeText(getBaseContext(),
									R.string.no_usb, Toast.LENGTH_LONG);
							noUSB.show();
						} else {
							setUSBText();
							notifyUser(
									mResources
											.getString(R.string.usb_notification),
									R.drawable.ic_stat_name_usb,
									3,
									mResources
											.getString(R.string.usb_content_titile),
									mResources
											.getString(R.string.wifi_content_text));
						}

					} else {
						// USBTetherOff untethers only interfaces that match the first USB pattern
						// and returns nothing, so the status text is read again afterwards.
						mUSBManager.USBTetherOff();
						setUSBText();

						mNotificationManager.cancel(3);
					}
				}
			});
		} else {
			mUSBSwitch.setEnabled(false);
			mUSBActivation.setText(R.string.no_usb_iface);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_item_settings:
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			return true;
		case R.id.menu_item_wifi_settings:
			openWifiSettings();
			return true;
		case R.id.menu_item_reset_ap:
			// Only OK calls resetAP; Cancel just sets RESULT_CANCELED and the dialog closes.
			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle(R.string.reboot)
					.setMessage(R.string.reboot_text)
					.setIcon(R.drawable.ic_alerts_and_states_warning)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mTetheringManager.resetAP();

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(Activity.RESULT_CANCELED);

								}
							}).create();

			alert.show();
			return true;
		case R.id.menu_item_help:
			Intent j = new Intent(this, HelpActivity.class);
			startActivity(j);
			return true;
		case R.id.menu_item_support:
			// The market: link is tried first; when starting it throws, for example because no
			// store app handles it, the same listing opens as a web page.
			try {
				Intent k = new Intent(Intent.ACTION_VIEW);
				k.setData(Uri
						.parse("market://details?id=com.evvovo.android.tetheringcontroldonation"));
				startActivity(k);
			} catch (Exception e) {
				Intent l = new Intent(Intent.ACTION_VIEW);
				l.setData(Uri
						.parse("http://play.google.com/store/apps/details?id=com.evvovo.android.tetheringcontroldonation"));
				startActivity(l);
			}
			return super.onOptionsItemSelected(item);
		case R.id.menu_item_exit:
			// Every available tethering kind is switched off and all notifications cleared only
			// when the "disconnect" preference is set; otherwise tethering keeps running after the
			// screen closes.
			if (mDisconnectValue) {
				allTetherOff();
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Posts an ongoing notification under the id which, so a later notify with the same id
	 * replaces it and cancel(which) removes it; tapping it relaunches with this activity's own
	 * starting intent.
	 */
	private void notifyUser(String tickerText, int res, int which, String title,
			String text) {

		// Start the main Act on click
		Intent notificationIntent = getIntent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		Notification notification = new NotificationCompat.Builder(this)
				.setTicker(tickerText).setSmallIcon(res).setContentTitle(title)
				.setContentText(text).setContentIntent(contentIntent)
				.setAutoCancel(false).setOngoing(true).build();

		mNotificationManager.notify(which, notification);
	}

	private void setWifiText() {
		if (mTetheringManager.isWifiTetheringActivated()) {
			mWifiActivation.setText(R.string.wifi_notification);
		} else
			mWifiActivation.setText(R.string.wifi_notification_off);
	}

	private void setBluetoothText() {
		if (mBluetoothAPI11.isBlueTetheringOn()) {
			mBluetoothActivation.setText(R.string.bluetooth_notification);
		} else
			mBluetoothActivation.setText(R.string.bluetooth_notification_off);
	}

	private void setUSBText() {
		if (mUSBManager.isUSBTetherOn()) {
			mUSBActivation.setText(R.string.usb_notification);
		} else
			mUSBActivation.setText(R.string.usb_notification_off);
	}

	/**
	 * Each kind is switched off only if it was found in onCreate; cancelAll then removes every
	 * notification whatever the off calls achieved.
	 */
	private void allTetherOff() {
		if (mHasWifiIf) {
			mTetheringManager.disableTethering();
		}
		if (mHasBluetoothIf) {
			mBluetoothAPI11.bluetoothTetheringOff();
		}
		if (mHasUsbIf) {
			mUSBManager.USBTetherOff();
		}
		mNotificationManager.cancelAll();

	}

	/**
	 * Posts or cancels one notification per kind from the current real state. For Bluetooth, id 2
	 * is posted when tethering is on but cancelled here only when no Bluetooth helper exists;
	 * cancelNotifications handles the case where the helper exists and tethering is off.
	 */
	private void updateNotifications() {
		if (mTetheringManager.isWifiTetheringActivated()) {
			notifyUser(mResources.getString(R.string.wifi_notification),
					R.drawable.ic_stat_wifi_noti, 1,
					mResources.getString(R.string.wifi_content_title),
					mResources.getString(R.string.wifi_content_text));
		} else {
			mNotificationManager.cancel(1);
		}
		if (mBluetoothAPI11 != null) {
			if (mBluetoothAPI11.isBlueTetheringOn()) {
				notifyUser(
						mResources.getString(R.string.bluetooth_notification),
						R.drawable.ic_stat_name_blue, 2,
						mResources.getString(R.string.bluetooth_content_title),
						mResources.getString(R.string.wifi_content_text));
			}
		} else {
			mNotificationManager.cancel(2);
		}
		if (mUSBManager.isUSBTetherOn()) {

			notifyUser(mResources.getString(R.string.usb_notification),
					R.drawable.ic_stat_name_usb, 3,
					mResources.getString(R.string.usb_content_titile),
					mResources.getString(R.string.wifi_content_text));
		} else {
			mNotificationManager.cancel(3);
		}
	}

	// open wifi settings
	private void openWifiSettings() {
		// Start the Intent
		Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(i);

	}

	// cancel the notifications of interfaces that are no longer tethered
	private void cancelNotifications() {
		// Runs on NotificationThread, not the UI thread, every 30 seconds. Only USB also resets
		// its switch, through setUsbSwitch, which passes the change to the UI thread.
		if (!mTetheringManager.isWifiTetheringActivated()) {
			mNotificationManager.cancel(1);
		}
		if (mBluetoothAPI11 != null) {
			if (!mBluetoothAPI11.isBlueTetheringOn()) {
				mNotificationManager.cancel(2);
			}
		}
		if (!mUSBManager.isUSBTetherOn()) {

			mNotificationManager.cancel(3);
			setUsbSwitch();
		}
	}

	/*
	 * Method called on start to check the tethering on status of each interface
	 * type and then sets the switches depending on the on status
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setSwitchesOnStart() {
		// On older platforms the switches keep the state they were given in setUpSwitches.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mHasWifiIf) {
				mWifiSwitch
						.setChecked(mTetheringManager.isWifiTetheringActivated());
			}
			if (mHasBluetoothIf) {
				mBluetoothSwitch.setChecked(mBluetoothAPI11.isBlueTetheringOn());
			}
			if (mHasUsbIf) {
				mUSBSwitch.setChecked(mUSBManager.isUSBTetherOn());
			}
		}
	}

	// Method to uncheck the USB switch on the UI thread
	private void setUsbSwitch() {
		// isChecked is read on the calling worker thread and only setChecked(false) runs on the UI
		// thread. That change fires the USB listener's off path, which calls USBTetherOff,
		// refreshes the text and cancels id 3.
		if (mUSBSwitch.isChecked()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mUSBSwitch.setChecked(false);
					mUSBSwitch.postInvalidate();

				}
			});

		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "onSave");
		// These two counters let startDataUsageRecord continue the app count after the activity is
		// recreated.
		savedInstanceState.putLong(ALL_DATA, mTotalData);
		savedInstanceState.putLong(APP_DATA, mAppDataCount);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");
		mDisconnectValue = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("disconnect", false);
		// Applies the "adsOn" preference again each time the screen returns to the foreground.
		ads();
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "onDestroy");
		mStopThread = true;
		mUncheckUsbSwitch = true;

	}

	public class NotificationThread extends Thread {

		public void run() {
			// The flag is checked before each 30-second sleep, so one more cancelNotifications
			// call can follow onDestroy.
			while (!mUncheckUsbSwitch) {
				try {
					sleep(30000);
					cancelNotifications();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Method to run the tx, rx on a thread
	public void startDataUsageRecord() {
		// The baseline is the current mobile rx+tx minus any restored count. Example: with 5,000
		// bytes restored and 100,000 bytes now, mTotalData is 95,000; when the counters reach
		// 110,000, the loop sets mAppDataCount to 15,000, carrying on from the earlier 5,000.
		mTotalData = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes() - mAppDataCount;
		Runnable r1 = new Runnable() {

			@Override
			public void run() {

				// mTotal and mAppString are written on this thread and read by the posted Runnable
				// on the UI thread. The first pass runs at once and later passes every 30 seconds.
				// mTotal shows the platform's whole mobile rx+tx total, not just the share counted
				// since the baseline.
				while (!mStopThread) {
					// get the tx bytes
					long tx = TrafficStats.getMobileTxBytes();
					// get the rx bytes
					long rx = TrafficStats.getMobileRxBytes();
					// add the tx and rx values together
					long dataAmount = tx + rx;
					// get the total amount of mobile data in a nice string
					// format
					mTotal = Formatter.formatFileSize(getApplicationContext(),
							tx + rx);
					// get the amount of data used by the app
					mAppDataCount = dataAmount - mTotalData;
					// get the amount of data used by the app in a nice string
					// format
					mAppString = Formatter.formatFileSize(
							getApplicationContext(), mAppDataCount);
					// update the text views on the UI thread
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mUsage.setText(mTotal);
							mUsage2.setText(mAppString);

						}
					});
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		};
		mT1 = new Thread(r1);
		mT1.start();
	}

	/**
	 * The default of true shows ads. Both checks read the same field, so exactly one runs: the
	 * AdView is either loaded and shown, or hidden without any request.
	 */
	private void ads() {
		mAds = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"adsOn", true);
		if (mAds) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
		if (!mAds) {
			adView.setVisibility(View.INVISIBLE);
		}
	}

}
