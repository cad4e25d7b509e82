/*
 * Shows the stored device settings on a summary screen and lets the user change them. onCreate
 * sets up the views and listeners once, and onResume re-reads the UserArchiveObj on every resume,
 * so values changed on the sub-screens started from the rows appear when the user comes back. The
 * notify time, ring, temperature and update time rows open their own activities. The connecting
 * row opens BleDeviceActivity, the disconnect row shows a dialog and the explain row opens a web
 * page. The three switches write their state straight into the archive, and turning the sleeping
 * switch off also resets three stored values.
 */
package tw.com.telnorio.gloryknit.plusmd.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import tw.com.telnorio.gloryknit.plusmd.BleDeviceActivity;
import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.util.RemindUtil;
import tw.com.telnorio.gloryknit.plusmd.util.SpToCount;

public class SettingActivity extends BaseActivity {

    /**
     * Rows the user taps to open each sub-screen; each gets its click listener in
     * initOnClickListener.
     */
    private LinearLayout viewNotifyTime, viewRing, viewConnecting, viewTemperature, viewUpdateTime, viewDisconnect, viewExplain;
    /**
     * Labels for the current choices, filled from stored index values by the string helpers below
     * each time loadUserData runs.
     */
    private TextView tvNotifyTimeDf, tvRingDf, tvTemperatureDf, tvUpdateTimeDf;
    private Switch swVibrateDf, swDisconnectedDf,swSleepingDf;

    /**
     * Set to this activity in initData and used as the context for the archive and the intents, so
     * it must be set before checkUserArchive first runs.
     */
    private Activity mContext;

    /**
     * Created lazily by checkUserArchive and kept for the activity's life; every read and write of
     * a setting here goes through it.
     */
    private UserArchiveObj userArchive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initBase();
        // Views must be found before initOnClickListener attaches listeners to them, and mContext
        // must be set before onResume builds the archive.
        initView();
        initData();
        initOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up values saved by the sub-screens this activity starts.
        loadUserData();
    }

    private void initView() {
        viewNotifyTime = (LinearLayout) findViewById(R.id.view_notify_time);
        viewRing = (LinearLayout) findViewById(R.id.view_ring);
        viewConnecting = (LinearLayout) findViewById(R.id.view_connecting);
        viewTemperature = (LinearLayout) findViewById(R.id.view_temperature);
        viewUpdateTime = (LinearLayout) findViewById(R.id.view_update_time);
        viewDisconnect = (LinearLayout) findViewById(R.id.view_disconnect);
        viewExplain = (LinearLayout) findViewById(R.id.view_explain);

        tvNotifyTimeDf = (TextView) findViewById(R.id.tv_notify_time_df);
        tvRingDf = (TextView) findViewById(R.id.tv_ring_df);
        swVibrateDf = (Switch) findViewById(R.id.sw_vibrate_df);
        swDisconnectedDf = (Switch) findViewById(R.id.sw_disconnected_df);
        tvTemperatureDf = (TextView) findViewById(R.id.tv_temperature_df);
        tvUpdateTimeDf = (TextView) findViewById(R.id.tv_update_time_df);
        swSleepingDf=(Switch)findViewById(R.id.sw_sleeping_df);
    }

    private void initData() {
        mContext = this;
    }

    private void loadUserData() {
        checkUserArchive();

        tvNotifyTimeDf.setText(getTimeNotifyString(userArchive.getTimeNotify()));
        tvRingDf.setText(getRingString(userArchive.getRing()));
        // setChecked calls a switch's listener only when the state changes, so loading a different
        // stored value runs the listeners below, which write that same value back.
        swVibrateDf.setChecked(userArchive.isVibrate());
        swDisconnectedDf.setChecked(userArchive.isDisconnectedNotify());
        tvTemperatureDf.setText(getTemperatureString(userArchive.getTemperatureUnit()));
        tvUpdateTimeDf.setText(getUpFrequencyString(userArchive.getUpFrequency()));
        // If this switch is checked and the stored value is false, loading it also runs the
        // sleeping listener's reset of the three values.
        swSleepingDf.setChecked(userArchive.isSleepToSense());
    }

    private void checkUserArchive() {
        // The archive is built once and reused by every later load and switch change.
        if (userArchive == null){
            userArchive = new UserArchiveObj(mContext);
        }
    }

    private void initOnClickListener() {
        viewNotifyTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,SettingNotifyTimeActivity.class);
                startActivity(intent);
            }
        });
        viewRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,SettingRingActivity.class);
                startActivity(intent);
            }
        });
        viewConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // SettingActivity.this is the same object as mContext here.
                intent.setClass(SettingActivity.this,BleDeviceActivity.class);
                startActivity(intent);
            }
        });
        viewTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,SettingTemperatureActivity.class);
                startActivity(intent);
            }
        });
        viewDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row shows a dialog instead of opening a screen.
                showDialog();
            }
        });
        viewUpdateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,SettingUpDataTimeActivity.class);
                startActivity(intent);
            }
        });
        viewExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The action string equals Intent.ACTION_VIEW, so the system chooses an app that
                // can show the link.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://help-center.example/support/");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        swVibrateDf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {
                checkUserArchive();
                // Each change is written at once; the screen has no separate save step.
                userArchive.setVibrate(isChecked);
            }
        });
        swDisconnectedDf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {
                checkUserArchive();
                userArchive.setDisconnectedNotify(isChecked);
            }
        });

        swSleepingDf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                checkUserArchive();
                userArchive.setSleepToSense(isChecked);
                // Only turning the switch off clears the values; turning it on leaves them as they
                // are.
                if(isChecked == false) {
                     // Each value is stored as the string "0" in its own edit, and commit writes
                     // synchronously, so each write finishes before the next starts.
                     getSharedPreferences(SpToCount.G, 0).edit().putString(SpToCount.XG, String.valueOf(0)).commit();
                     getSharedPreferences(SpToCount.G, 0).edit().putString(SpToCount.YG, String.valueOf(0)).commit();
                     getSharedPreferences(SpToCount.G, 0).edit().putString(SpToCount.ZG, String.valueOf(0)).commit();
                }
            }
        });
    }

    private void showDialog() {
        // Title and message come from string resources; what the dialog does is left to
        // RemindUtil.
        RemindUtil.showDisconnectDialog(mContext,getString(R.string.remind),getString(R.string.dialog_dis_msg));
    }

    /**
     * Maps the stored notify-time index to its label: 0 gives minute_1, 1 gives minute_5 and 2
     * gives minute_10. Any other value falls back to minute_1, so a stored 7 shows the same label
     * as 0.
     */
    private String getTimeNotifyString(int value) {
        switch (value) {
            case 0:
                return getString(R.string.minute_1);
            case 1:
                return getString(R.string.minute_5);
            case 2:
                return getString(R.string.minute_10);
            default:
                return getString(R.string.minute_1);
        }
    }

    /**
     * Index 0, or any unknown value, shows temperature_c_title; index 1 shows temperature_f_title.
     */
    private String getTemperatureString(int value) {
        switch (value) {
            case 0:
                return getString(R.string.temperature_c_title);
            case 1:
                return getString(R.string.temperature_f_title);
            default:
                return getString(R.string.temperature_c_title);
        }
    }

    /**
     * 0 maps to second_10, 1 to second_30 and 2 to second_60; other values fall back to second_10.
     */
    private String getUpFrequencyString(int value) {
        switch (value) {
            case 0:
                return getString(R.string.second_10);
            case 1:
                return getString(R.string.second_30);
            case 2:
                return getString(R.string.second_60);
            default:
                return getString(R.string.second_10);
        }
    }

    /**
     * 0 maps to close, 1 to df_setting and 2 to user_setting, and other values fall back to close.
     * Index 2 is the value SettingRingActivity stores after a ringtone is picked.
     */
    private String getRingString(int value) {
        switch (value) {
            case 0:
                return getString(R.string.close);
            case 1:
                return getString(R.string.df_setting);
            case 2:
                return getString(R.string.user_setting);
            default:
                return getString(R.string.close);
        }
    }

    /**
     * Unlike the sub-screens, this screen keeps the bottom bar visible and does not turn on the
     * back button.
     */
    private void initBase() {
        setTitle(getString(R.string.setting_name));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.VISIBLE);
    }
}
