/*
 * Lets the user pick one of three update frequencies and saves its index, 0 to 2, in the archive.
 * SettingActivity labels these indices second_10, second_30 and second_60. onResume checks the
 * button for the stored index, and each later check writes the new index straight away.
 */
package tw.com.telnorio.gloryknit.plusmd.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;

public class SettingUpDataTimeActivity extends BaseActivity {


    private RadioButton rb1,rb2,rb3;

    private Context mContext;
    /**
     * Created lazily by checkUserArchive; initBase sets mContext first, so the archive has a
     * context.
     */
    private UserArchiveObj userArchive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_up_data_time);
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
        mContext = this;
        setTitle(getString(R.string.ring_time_title));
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
        getUpDataTimeDf(userArchive.getUpFrequency());
    }

    private void initOnClickListener() {
        rb1.setOnCheckedChangeListener(rbChangeListener);
        rb2.setOnCheckedChangeListener(rbChangeListener);
        rb3.setOnCheckedChangeListener(rbChangeListener);
    }


    CompoundButton.OnCheckedChangeListener rbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // All three buttons are cleared so that only the tapped one is re-checked below.
            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(false);
            checkUserArchive();
            // The cases run for unchecks too, so clearing a checked button can store that button's
            // index. The tapped button's write comes after and is the value kept.
            switch (buttonView.getId()){
                case R.id.rb_n1:
                    rb1.setChecked(isChecked);
                    userArchive.setUpFrequency(0);
                    break;
                case R.id.rb_n2:
                    rb2.setChecked(isChecked);
                    userArchive.setUpFrequency(1);
                    break;
                case R.id.rb_n3:
                    rb3.setChecked(isChecked);
                    userArchive.setUpFrequency(2);
                    break;
            }
        }
    };

    /**
     * An unknown stored value checks no button. Re-checking a button that is already checked fires
     * no listener, so restoring an unchanged value writes nothing.
     */
    private void getUpDataTimeDf(int value){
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
