/*
 * Lets the user pick one of two temperature units and saves its index, 0 or 1, in the archive.
 * SettingActivity turns these same indices into the temperature_c_title and temperature_f_title
 * labels. onResume checks the stored button, and each check writes the new index at once.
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

public class SettingTemperatureActivity extends BaseActivity {


    private RadioButton rb1,rb2;

    private Context mContext;

    /**
     * Made lazily by checkUserArchive with mContext, which initBase sets first.
     */
    private UserArchiveObj userArchive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_temperature);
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
        setTitle(getString(R.string.temperature_unit_title));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.GONE);
        setBackVisibility(View.VISIBLE);
    }

    private void initView() {
        rb1 = (RadioButton) findViewById(R.id.rb_n1);
        rb2 = (RadioButton) findViewById(R.id.rb_n2);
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
        getTemperatureDf(userArchive.getTemperatureUnit());
    }

    private void initOnClickListener() {
        rb1.setOnCheckedChangeListener(rbChangeListener);
        rb2.setOnCheckedChangeListener(rbChangeListener);
    }


    CompoundButton.OnCheckedChangeListener rbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both buttons are cleared so that only the tapped one is checked again below.
            rb1.setChecked(false);
            rb2.setChecked(false);
            checkUserArchive();
            // The cases run for unchecks too, so a clear above can store its own index. The tapped
            // button's write comes after and is the value kept.
            switch (buttonView.getId()){
                case R.id.rb_n1:
                    rb1.setChecked(isChecked);
                    userArchive.setTemperatureUnit(0);
                    break;
                case R.id.rb_n2:
                    rb2.setChecked(isChecked);
                    userArchive.setTemperatureUnit(1);
                    break;
            }
        }
    };

    /**
     * 0 checks the first button and 1 the second; any other value checks neither.
     */
    private void getTemperatureDf(int value){
        switch (value) {
            case 0:
                rb1.setChecked(true);
                break;
            case 1:
                rb2.setChecked(true);
                break;

        }
    }
}
