/*
 * Lets the user enter a network name and password, checks that both are non-empty, then starts
 * TetheringActivity with them as the "id" and "pw" extras and clears both fields. The disconnect
 * and ads checkboxes are saved under the DISCONNECT and ADS_ON keys in a private preferences file
 * named "name" by onSaveInstanceState and onPause, and reloaded from that file in onCreate,
 * onRestoreInstanceState and onResume. onPause also copies both values into the default shared
 * preferences. The ad view is shown by ads() and hidden only by the ads checkbox listener.
 */
package com.evvovo.android.tetheringcontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends Activity {

    private final String TAG = SettingsActivity.class.getSimpleName();
    private AdView mAdView;
    /**
     * Static, so every instance shares it; it is rebuilt in each onCreate before ads() loads it.
     */
    private static AdRequest mAdRequest;
    private CheckBox mPwCheckBox;
    private CheckBox mAdsCheckBox;
    private CheckBox mDisconnect;
    private Button mSaveButton;
    private EditText mSsid;
    private EditText mPassword;
    /**
     * Public static flags set only by the checkbox listeners, so they keep their last value across
     * instances of this activity.
     */
    public static boolean mDisconnectIsChecked;
    public static boolean mAdsIsChecked;
    public static final String DISCONNECT = "disconnect";
    public static final String ADS_ON = "adsOn";
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Keeps the soft keyboard hidden when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Log.d(TAG, "SettingsActivity onCreate");

        mAdView = (AdView) findViewById(R.id.adView2);
        mAdRequest = new AdRequest.Builder().build();

        settings = getSharedPreferences("name", MODE_PRIVATE);
        editor = settings.edit();

        // ads() reads both mAdView and settings, so it must come after both are assigned above.
        ads();

        mSsid = (EditText) findViewById(R.id.edit_ssid);
        mSsid.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mPassword = (EditText) findViewById(R.id.edit_password);
        mPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mAdsCheckBox = (CheckBox) findViewById(R.id.ads_checkBox);
        // A missing key defaults to checked. The listener is attached afterwards, so this first
        // setChecked does not run it.
        mAdsCheckBox.setChecked(settings.getBoolean(ADS_ON, true));
        Log.d(TAG, "settings1: " + settings.getBoolean(ADS_ON, true));
        mAdsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAdsIsChecked = true;
                    ads();
                } else {
                    mAdsIsChecked = false;
                    mAdView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mDisconnect = (CheckBox) findViewById(R.id.disconnect_checkBox);
        mDisconnect.setChecked(settings.getBoolean(DISCONNECT, false));
        Log.d(TAG, "settings2: " + settings.getBoolean(DISCONNECT, false));
        mDisconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDisconnectIsChecked = true;
                } else {
                    mDisconnectIsChecked = false;
                }
            }
        });

        // Reloads from the preferences file rather than the bundle, since onSaveInstanceState
        // writes to that file.
        if(savedInstanceState != null){
            mDisconnect.setChecked(settings.getBoolean(DISCONNECT, false));
            mAdsCheckBox.setChecked(settings.getBoolean(ADS_ON, true));
        }

        mPwCheckBox = (CheckBox) findViewById(R.id.pw_checkbox);
        mPwCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPassword.setText(mPassword.getText().toString());
                // Unchecked masks the password; checked shows it as plain text.
                if (!isChecked) {
                    mPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else if (isChecked) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.
                            getInstance());
                }
            }
        });

        mSaveButton = (Button) findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ssid = mSsid.getText().toString();
                String pw = mPassword.getText().toString();
                boolean t;
                // t is true only when both fields hold text. For ssid "home" and pw "", t is false
                // and only the enter_pw toast appears.
                if (ssid.length() == 0 || pw.length() == 0) {
                    t = false;
                } else {
                    t = true;
                }

                if (!t) {
                    // Both checks run on their own, so two empty fields give two toasts in a row.
                    if (ssid.length() == 0) {
                        Toast toast = Toast.makeText(getBaseContext(),
                                R.string.enter_ssid_name, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    if (pw.length() == 0) {
                        Toast toast = Toast.makeText(getBaseContext(),
                                R.string.enter_pw, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } else {
                    Intent i = new Intent(SettingsActivity.this, TetheringActivity.class);

                    i.putExtra("id", ssid);
                    i.putExtra("pw", pw);

                    startActivity(i);

                    // The fields are cleared once the next activity has been started, so coming
                    // back shows empty fields.
                    mSsid.setText("");
                    mPassword.setText("");
                }
            }
        });
        
    }

    private void ads() {
        // Loads and shows the ad when the stored ADS_ON value is true (true when the key is
        // missing) or when the static flag is set. When neither holds, the view's visibility is
        // left as it is.
        if (settings.getBoolean(ADS_ON, true) || mAdsIsChecked) {
            mAdView.loadAd(mAdRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG, "onSave");

        // The checkbox states go to the "name" preferences file, not into the bundle;
        // onRestoreInstanceState reads them back from that file.
        boolean tetherOnOff = mDisconnect.isChecked();
        boolean adsOn = mAdsCheckBox.isChecked();
        editor.putBoolean(DISCONNECT, tetherOnOff);
        editor.putBoolean(ADS_ON, adsOn);
        editor.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mDisconnect.setChecked(settings.getBoolean(DISCONNECT, false));
        mAdsCheckBox.setChecked(settings.getBoolean(ADS_ON, true));
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG, "onStart() called");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored values each time the screen returns. Because the listeners are
        // attached by now, any change in state runs them, which updates the static flags and the
        // ad view.
        mDisconnect.setChecked(settings.getBoolean(DISCONNECT, false));
        mAdsCheckBox.setChecked(settings.getBoolean(ADS_ON, true));

        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        
        boolean checkBox = mDisconnect.isChecked();
        boolean adsOn = mAdsCheckBox.isChecked();
        // Written twice: once to the "name" file this activity reads, and once to the default
        // shared preferences. commit() writes synchronously.
        editor.putBoolean(DISCONNECT, checkBox);
        editor.putBoolean(ADS_ON, adsOn);
        editor.commit();
        
        // Copies the same two keys into the default shared preferences, so any code reading that
        // store sees the latest choices.
        SharedPreferences.Editor mPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).edit();
        mPreferences.putBoolean(DISCONNECT, checkBox).
                putBoolean(ADS_ON, mAdsCheckBox.isChecked()).commit();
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
    }
}
