/*
 * A preference screen for the server address and port, loaded from R.xml.preferences and stored in
 * the default SharedPreferences. Each entry's summary shows its saved value, or a string resource
 * when nothing is saved. A change listener keeps the summaries current while the screen is open.
 * Custom layouts are applied recursively to screens and categories, and a PreferenceHead with a
 * back button is inserted first. The static isStart flag is true from onResume until onDestroy,
 * and a notification is removed on resume and shown again on stop.
 */
package com.ralbenor.ixtero.ui.preferences;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.NotificationShow;
import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;

public class UcServerSetting extends PreferenceActivity {
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private PreferenceScreen preferenceScreen;
    private EditTextPreference ePrefPort;
    private EditTextPreference ePreIp;
    public boolean state = false;
    private HomeKeyEventBroadCastReceiver receiver;
    public static boolean server = true;
    /**
     * Static, so other code can query it through isStart() without holding an instance.
     */
    private static boolean isStart = false;

    public static boolean isStart() {
        return isStart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("UcServerSetting--onCreate");
        receiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(receiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        getListView().setBackgroundColor(Color.rgb(230, 230, 230));
        getListView().setCacheColorHint(Color.TRANSPARENT);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        addPreferencesFromResource(R.xml.preferences);
        // The keys must match those in R.xml.preferences, or the lookup returns null and
        // setSummary throws.
        ePrefPort = (EditTextPreference) findPreference("prefServerPortKey");
        ePrefPort.setSummary(prefs.getString("prefServerPortKey",
                getString(R.string.server_port_ralbenor)));
        ePreIp = (EditTextPreference) findPreference("prefServerKey");
        ePreIp.setSummary(prefs.getString("prefServerKey",
                getString(R.string.server_ip_ralbenor)));

        // 设置监听事件，当preference中的Summary内容发生改变的时候需要修改Summary内容
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                if (sharedPreferences != null) {
                    System.out.println("Preference内容改变了");
                    // Only these two keys refresh a summary, but onContentChanged runs for any key
                    // that changes.
                    if (key.equals("prefServerPortKey")) {
                        ePrefPort.setSummary(sharedPreferences
                                .getString(key, getString(R.string.server_port_ralbenor)));
                    } else if (key.equals("prefServerKey")) {
                        ePreIp.setSummary(sharedPreferences.getString(key,
                                getString(R.string.server_ip_ralbenor)));
                    }
                    onContentChanged();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        preferenceScreen = getPreferenceScreen();
        // This runs before PreferenceHead is added, so the head keeps its own layout instead of
        // having a screen or category layout applied to it.
        setLayoutResource(preferenceScreen);
        PreferenceHead ph = new PreferenceHead(this);
        ph.setOnBackButtonClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.isreturn = true;
                finish();
            }
        });
        // Order 0 places the head ahead of the entries loaded from XML.
        ph.setOrder(0);
        preferenceScreen.addPreference(ph);
    }

    /**
     * This walks the tree depth first. Only screens and categories get a layout, and each one's
     * children are visited after its own layout is set, while leaf preferences keep theirs.
     */
    private void setLayoutResource(Preference preference) {
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen ps = (PreferenceScreen) preference;
            ps.setLayoutResource(R.layout.preference_screen);
            int cnt = ps.getPreferenceCount();
            for (int i = 0; i < cnt; i++) {
                Preference p = ps.getPreference(i);
                setLayoutResource(p);
            }
        } else if (preference instanceof PreferenceCategory) {
            PreferenceCategory pc = (PreferenceCategory) preference;
            pc.setLayoutResource(R.layout.preference_category);
            int cnt = pc.getPreferenceCount();
            for (int i = 0; i < cnt; i++) {
                Preference p = pc.getPreference(i);
                setLayoutResource(p);
            }

        }
    }

    @Override
    protected void onResume() {
        NotificationShow.removeNotification(this);
        isStart = true;
        HomeKeyEventBroadCastReceiver.IS_HOMEKEY_PRESSED = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The call passes empty title and text strings together with this activity's class.
        NotificationShow.showNotification(this, "", "", this.getClass());
        super.onStop();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here, returning true, and does the same as the header's back button.
        // All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Constants.isreturn = true;
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void onDestroy() {
        System.out.println("UcseverSettingActivity--onDestroy");
        isStart = false;
        NotificationShow.removeNotification(this);
        // These null checks cover the case where onCreate stopped before registering, so
        // unregistering can't be called on something that was never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (prefs != null && listener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
        super.onDestroy();
    }

}
