/*
 * Lets the user pick one of three notify intervals, saves the chosen index in the archive and, on
 * a real change, stores an end time that many seconds from now. onResume checks the radio button
 * for the stored index. oneTag keeps that first restore from writing an end time, and each later
 * check writes one through changeUpData. userNotifyToTime is public and static, so other code can
 * use the index-to-seconds map without an instance.
 */
package tw.com.telnorio.gloryknit.plusmd.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.Date;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.util.SpToCount;

public class SettingNotifyTimeActivity extends BaseActivity {


    /**
     * Three buttons whose positions 1 to 3 match the stored indices 0 to 2.
     */
    private RadioButton rb1,rb2,rb3;

    private Context mContext;
    private UserArchiveObj userArchive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notify_time);
        initBase();
        initView();
        initData();
        initOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserData();
    }

    private void initBase() {
        // mContext is set here, before onResume calls checkUserArchive, which needs it.
        mContext = this;
        setTitle(getString(R.string.notify_time_name));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.GONE);
        setBackVisibility(View.VISIBLE);
    }

    private void initView() {
        rb1 = (RadioButton) findViewById(R.id.rb_n1);
        rb2 = (RadioButton) findViewById(R.id.rb_n2);
        rb3 = (RadioButton) findViewById(R.id.rb_n3);
    }

    private void initData() {
    }

    private void checkUserArchive(){
        if (userArchive == null){
            userArchive = new UserArchiveObj(mContext);
        }
    }

    private void loadUserData() {
        checkUserArchive();
        getTimeNotifyDf(userArchive.getTimeNotify());
    }

    private void initOnClickListener() {
        rb1.setOnCheckedChangeListener(rbChangeListener);
        rb2.setOnCheckedChangeListener(rbChangeListener);
        rb3.setOnCheckedChangeListener(rbChangeListener);
    }
    // The first check comes from restoring the saved value, so it must not reset the end time
    private boolean oneTag = true;
    /**
     * One listener is shared by all three buttons, and the view id tells which button fired.
     */
    CompoundButton.OnCheckedChangeListener rbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // All three buttons are cleared so that only the tapped one is re-checked below.
            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(false);
            checkUserArchive();
            // An uncheck changes no setting; only the button being checked saves an index.
            if (isChecked) {
                int time = 0;
                switch (buttonView.getId()) {
                    case R.id.rb_n1:
                        rb1.setChecked(isChecked);
                        userArchive.setTimeNotify(0);
                        // On the first call time stays 0 and is never used.
                        if (!oneTag) {
                            time = userNotifyToTime(0);
                        }
                        break;
                    case R.id.rb_n2:
                        rb2.setChecked(isChecked);
                        userArchive.setTimeNotify(1);
                        if (!oneTag) {
                            time = userNotifyToTime(1);
                        }
                        break;
                    case R.id.rb_n3:
                        rb3.setChecked(isChecked);
                        userArchive.setTimeNotify(2);
                        if (!oneTag) {
                            time = userNotifyToTime(2);
                        }
                        break;
                }
                if (!oneTag) {
                    Date nowTime = new Date();
                    // Example: index 1 gives 300 seconds, so the end time is now plus 300 * 1000 =
                    // 300000 milliseconds.
                    Date endTime = new Date(nowTime.getTime() + time * 1000);
                    long endLong = endTime.getTime();
                    changeUpData(endLong);
                }
            }
            // The flag clears after the first call of any kind, whether it checked or unchecked a
            // button.
            if (oneTag){
                oneTag = false;
            }
        }
    };

    private void changeUpData(long lastTime) {
        checkUserArchive();
        // Stores the end time as epoch milliseconds under changeEndTime in the CHANGE preferences;
        // commit writes synchronously.
        mContext.getSharedPreferences(SpToCount.CHANGE, MODE_PRIVATE).edit().putLong(SpToCount.changeEndTime, lastTime).commit();
    }

    /**
     * Returns seconds: 0 gives 60, 1 gives 300, 2 gives 600, and any other index gives 0.
     */
    public static int userNotifyToTime(int value){
        int time = 0;
        switch (value) {
            case 0:
                time = 60;
                break;
            case 1:
                time = 300;
                break;
            case 2:
                time = 600;
                break;
        }
        return time;
    }

    /**
     * Checks the button for a stored index, and an unknown index checks none. Checking a button
     * that is already checked does not fire the listener.
     */
    private void getTimeNotifyDf(int value){
        switch (value) {
            case 0:
                rb1.setChecked(true);
                break;
            case 1:
                rb2.setChecked(true);
                break;
            case 2:
                rb3.setChecked(true);
                break;
        }
    }


}
