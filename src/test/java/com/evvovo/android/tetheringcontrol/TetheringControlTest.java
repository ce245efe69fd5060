/*
 * Drives the app's screens under Robolectric against shadows of the connectivity, Wi-Fi and
 * Bluetooth PAN services, whose static state belongs to one phone, so each test starts from
 * resetPhone, resetHotspot and resetPan. Tests click switches, check boxes, dialog buttons and
 * menu items, then read the resulting text, toasts, started intents, notifications and the
 * shadows' state. Notification ids 1, 2 and 3 belong to Wi-Fi, Bluetooth and USB. Static fields of
 * SettingsActivity also outlive activities, so the tests that depend on them set them first.
 */
package com.evvovo.android.tetheringcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evvovo.android.tetheringcontrol.phone.PhoneBluetoothPan;
import com.evvovo.android.tetheringcontrol.phone.PhoneConnectivityManager;
import com.evvovo.android.tetheringcontrol.phone.PhoneWifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TetheringControlTest {
    /**
     * This is the application the activities run in, so system services fetched from it are the
     * ones the app reaches.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newPhone() {
        // Robolectric resets only its own shadows' state, not that of those named in
        // robolectric.properties.
        PhoneConnectivityManager.resetPhone();
        PhoneWifiManager.resetHotspot();
        PhoneBluetoothPan.resetPan();
    }

    /**
     * Runs the activity through create, start and resume and returns the controller, so a test can
     * later pause, resume or recreate it.
     */
    private ActivityController<TetheringActivity> main() {
        return Robolectric.buildActivity(TetheringActivity.class).setup();
    }

    /**
     * Switch and CheckBox ids work here too, since both extend TextView; any other view type
     * throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
    }

    /**
     * Returns null when no notification with that id is posted, which the tests read as the sign
     * of an off switch.
     */
    private Notification notification(int id) {
        return notifications().getNotification(id);
    }

    private void assertOngoing(int id) {
        // Checks the FLAG_ONGOING_EVENT bit, which marks a notification the user cannot swipe
        // away.
        assertTrue((notification(id).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    private void assertOpened(android.app.Activity activity, String action) {
        // Each call consumes one started intent, so successive checks read successive starts; if
        // nothing was started, getAction on null throws.
        assertEquals(action, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void setUpHotspot() {
        // Stores a WPA-PSK configuration through the same reflective path the app uses; the Wi-Fi
        // shadow starts the hotspot only once one is stored.
        new WifiTetheringManager(app).setAP("CafeNet", "s3cret-pass");
    }

    @Test
    public void mainScreenShowsSwitchesCountersAndBanner() {
        TetheringActivity activity = main().get();
        // All three switches start enabled and off, because the shadow phone has one tetherable
        // interface of each kind and none is tethered.
        for (int id : new int[] {R.id.wifi_switch, R.id.bluetooth_switch, R.id.usb_switch}) {
            assertTrue(activity.findViewById(id).isEnabled());
            assertFalse(((Switch) activity.findViewById(id)).isChecked());
        }
        assertEquals(app.getString(R.string.wifi_notification_off), text(activity, R.id.wifi_text));
        assertEquals(app.getString(R.string.bluetooth_notification_off), text(activity, R.id.bluetooth_text));
        assertEquals(app.getString(R.string.usb_notification_off), text(activity, R.id.usb_text));
        // Only non-emptiness is checked, because the counter values depend on traffic stats.
        assertFalse(text(activity, R.id.usage1_textview).isEmpty());
        assertFalse(text(activity, R.id.usage2_textview).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void phoneWithoutInterfacesDisablesEverySwitch() {
        // With hasInterfaces false, every tetherable regex list and the interface list come back
        // empty, so no kind has an interface.
        PhoneConnectivityManager.hasInterfaces = false;
        TetheringActivity activity = main().get();
        assertFalse(activity.findViewById(R.id.wifi_switch).isEnabled());
        assertFalse(activity.findViewById(R.id.bluetooth_switch).isEnabled());
        assertFalse(activity.findViewById(R.id.usb_switch).isEnabled());
        assertEquals(app.getString(R.string.no_wifi_iface), text(activity, R.id.wifi_text));
        assertEquals(app.getString(R.string.no_bluetooth_iface), text(activity, R.id.bluetooth_text));
        assertEquals(app.getString(R.string.no_usb_iface), text(activity, R.id.usb_text));
    }

    @Test
    public void wifiSwitchStartsAndStopsTheHotspot() {
        TetheringActivity activity = main().get();
        Switch wifi = activity.findViewById(R.id.wifi_switch);
        // No hotspot is configured yet, so startSoftAp returns false in the shadow; the app then
        // toasts, opens wireless settings and posts no notification.
        wifi.performClick();
        assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        assertOpened(activity, Settings.ACTION_WIRELESS_SETTINGS);
        assertNull(notification(1));
        wifi.performClick();

        setUpHotspot();
        // Once a configuration is stored, startSoftAp succeeds, so the round trip can reach the on
        // text and notification 1.
        assertSwitchTethers(activity, R.id.wifi_switch, R.id.wifi_text,
                R.string.wifi_notification, R.string.wifi_notification_off, 1);
    }

    @Test
    public void bluetoothSwitchTethersAndUntethers() {
        assertSwitchTethers(main().get(), R.id.bluetooth_switch, R.id.bluetooth_text,
                R.string.bluetooth_notification, R.string.bluetooth_notification_off, 2);

        // A phone without a Bluetooth adapter starts, and switching on fails as usual.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TetheringActivity activity = main().get();
        activity.findViewById(R.id.bluetooth_switch).performClick();
        assertEquals(app.getString(R.string.no_bluetooth), ShadowToast.getTextOfLatestToast());
        assertOpened(activity, Settings.ACTION_WIRELESS_SETTINGS);
        assertNull(notification(2));
    }

    @Test
    public void usbSwitchTethersAndUntethers() {
        assertSwitchTethers(main().get(), R.id.usb_switch, R.id.usb_text,
                R.string.usb_notification, R.string.usb_notification_off, 3);
    }

    /**
     * The first click must turn tethering on, so the switch has to start off, with its interface
     * free and, for Wi-Fi, a hotspot configured. The second click must restore the off text and
     * remove the notification.
     */
    private void assertSwitchTethers(TetheringActivity activity, int switchId, int textId,
            int onText, int offText, int notificationId) {
        activity.findViewById(switchId).performClick();
        assertEquals(app.getString(onText), text(activity, textId));
        assertOngoing(notificationId);
        activity.findViewById(switchId).performClick();
        assertEquals(app.getString(offText), text(activity, textId));
        assertNull(notification(notificationId));
    }

    @Test
    public void detailsBoxShowsTheHotspotOrOpensSettings() {
        TetheringActivity activity = main().get();
        CheckBox details = activity.findViewById(R.id.details_checkBox);
        // Without a stored configuration the box does not stay checked; the app toasts and sends
        // the user to wireless settings instead.
        details.performClick();
        assertFalse(details.isChecked());
        assertEquals(app.getString(R.string.no_wifi_details), ShadowToast.getTextOfLatestToast());
        assertOpened(activity, Settings.ACTION_WIRELESS_SETTINGS);

        setUpHotspot();
        // With a configuration stored, checking the box fills both fields from it, and unchecking
        // clears them to empty strings.
        details.performClick();
        assertEquals("CafeNet", text(activity, R.id.ssid_edit_text));
        assertEquals("s3cret-pass", text(activity, R.id.password_editText));
        details.performClick();
        assertEquals("", text(activity, R.id.ssid_edit_text));
        assertEquals("", text(activity, R.id.password_editText));
    }

    @Test
    public void settingsSaveStoresTheHotspot() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText ssid = settings.findViewById(R.id.edit_ssid);
        EditText password = settings.findViewById(R.id.edit_password);
        ssid.setText("CafeNet");
        // An SSID without a password is rejected with a toast, and no intent is sent.
        settings.findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.enter_pw), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        password.setText("s3cret-pass");
        settings.findViewById(R.id.save_button).performClick();
        // The sent intent is replayed into a new TetheringActivity, which must store the hotspot,
        // toast and finish at once. The configuration is then read back through the Wi-Fi shadow,
        // WPA-PSK bit included.
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals("", ssid.getText().toString());
        assertEquals("", password.getText().toString());
        TetheringActivity activity = Robolectric.buildActivity(TetheringActivity.class, sent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.hotspot_created), ShadowToast.getTextOfLatestToast());
        WifiConfiguration stored = ((WifiManager) app.getSystemService(app.WIFI_SERVICE))
                .getWifiApConfiguration();
        assertEquals("CafeNet", stored.SSID);
        assertEquals("s3cret-pass", stored.preSharedKey);
        assertTrue(stored.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void showPasswordBoxRevealsAndHidesThePassword() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText password = settings.findViewById(R.id.edit_password);
        CheckBox show = settings.findViewById(R.id.pw_checkbox);
        // The first click shows the password as plain text, and the second masks it again.
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void adsBoxIsKeptAndTheMainScreenFollowsOnResume() {
        // The static flag outlives activities and earlier tests, so it is given a known value
        // before any screen is built.
        SettingsActivity.mAdsIsChecked = false;
        ActivityController<TetheringActivity> main = main();
        // The main screen stays paused while settings is open, so its resume afterwards has to
        // pick up the changed ad choice.
        main.pause();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.ads_checkBox).performClick();
        assertEquals(View.INVISIBLE, settings.get().findViewById(R.id.adView2).getVisibility());
        settings.pause().stop().destroy();
        main.resume();
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.adView).getVisibility());

        // A fresh settings screen must reflect the choice made above, and clicking once more
        // brings the banner back.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.ads_checkBox)).isChecked());
        ((CheckBox) again.findViewById(R.id.ads_checkBox)).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.adView2).getVisibility());
    }

    @Test
    public void exitTurnsTetheringOffOnlyWithTheDisconnectBox() {
        TetheringActivity first = main().get();
        first.findViewById(R.id.usb_switch).performClick();
        // With the disconnect option off, exit only finishes the activity: USB stays tethered in
        // the static shadow state, and notification 3 stays posted.
        shadowOf(first).clickMenuItem(R.id.menu_item_exit);
        assertTrue(first.isFinishing());
        assertOngoing(3);

        // The box was checked in an earlier process; in this one the static flag starts false.
        app.getSharedPreferences("name", 0).edit().putBoolean(SettingsActivity.DISCONNECT, true).commit();
        SettingsActivity.mDisconnectIsChecked = false;
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        // The box is checked from the stored preference even though the static flag is false, and
        // it stays checked across recreate.
        assertTrue(((CheckBox) settings.get().findViewById(R.id.disconnect_checkBox)).isChecked());
        settings.recreate();
        assertTrue(((CheckBox) settings.get().findViewById(R.id.disconnect_checkBox)).isChecked());
        settings.pause().stop().destroy();

        setUpHotspot();
        TetheringActivity activity = main().get();
        activity.findViewById(R.id.wifi_switch).performClick();
        activity.findViewById(R.id.bluetooth_switch).performClick();
        // With the option on, exit turns off Wi-Fi, Bluetooth and the USB tethering still left
        // from the first activity, and it cancels every notification.
        shadowOf(activity).clickMenuItem(R.id.menu_item_exit);
        assertTrue(activity.isFinishing());
        assertFalse(new WifiTetheringManager(app).isWifiTetheringActivated());
        assertFalse(new BluetoothAPI11(app).isBlueTetheringOn());
        assertFalse(new USBTetheringManager(app).isUSBTetherOn());
        assertEquals(0, notifications().size());
    }

    @Test
    public void resetApRestartsTheHotspotOnlyOnOk() {
        setUpHotspot();
        TetheringActivity activity = main().get();
        WifiTetheringManager hotspot = new WifiTetheringManager(app);
        // Cancelling the dialog leaves the hotspot off; idling the main looper lets any posted
        // work run before the check.
        shadowOf(activity).clickMenuItem(R.id.menu_item_reset_ap);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hotspot.isWifiTetheringActivated());

        shadowOf(activity).clickMenuItem(R.id.menu_item_reset_ap);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hotspot.isWifiTetheringActivated());
    }

    @Test
    public void helpOpensTheHelpScreen() {
        TetheringActivity activity = main().get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        HelpActivity screen = (HelpActivity) Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help layout's root is a container whose first child is the text view holding the
        // help string.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void wifiSettingsAndSupportOpenTheirPages() {
        TetheringActivity activity = main().get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_wifi_settings);
        assertOpened(activity, Settings.ACTION_WIRELESS_SETTINGS);
        shadowOf(activity).clickMenuItem(R.id.menu_item_support);
        // By default Robolectric records a started intent without checking whether anything
        // handles it, so the market URI is sent as is.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // No store app: the web page opens in the browser.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://play.google.com/store/apps/details?id=com.evvovo.android.tetheringcontroldonation"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity).clickMenuItem(R.id.menu_item_support);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backgroundWorkUpdatesCountersAndDropsStaleNotifications() throws Exception {
        // Mobile counters start at 1000 received and 0 sent bytes.
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(0);
        ActivityController<TetheringActivity> controller = main();
        TetheringActivity activity = controller.get();
        Switch usb = activity.findViewById(R.id.usb_switch);
        usb.performClick();
        assertOngoing(3);

        // The cable is pulled and 4 kB more go through the phone.
        new USBTetheringManager(app).USBTetherOff();
        ShadowTrafficStats.setMobileTxBytes(4000);
        String used = Formatter.formatFileSize(app, 4000);
        // The update comes from background work on its own schedule, so this polls for up to 45
        // seconds; each pass idles the main looper so posted UI updates run.
        long end = System.currentTimeMillis() + 45000;
        while ((usb.isChecked() || !used.equals(text(activity, R.id.usage2_textview)))
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // usage1 shows received plus sent bytes, 1000 + 4000 = 5000, formatted the same way, while
        // usage2 must show the 4000.
        assertEquals(Formatter.formatFileSize(app, 5000), text(activity, R.id.usage1_textview));
        assertEquals(used, text(activity, R.id.usage2_textview));
        assertFalse(usb.isChecked());
        assertNull(notification(3));

        // Recreating the activity, as on rotation, leaves usage2 empty until the background work
        // fills it again, so a second wait runs up to five seconds past the first deadline.
        TetheringActivity rotated = controller.recreate().get();
        while (text(rotated, R.id.usage2_textview).isEmpty() && System.currentTimeMillis() < end + 5000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(used, text(rotated, R.id.usage2_textview));
    }
}
