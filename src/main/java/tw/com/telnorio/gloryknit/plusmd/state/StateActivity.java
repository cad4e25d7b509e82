/*
 * Status screen for the connected device: it shows the user's name, photo, an age text computed
 * from the birthday, the device name or a not-connected label, and today's change count. It also
 * shows the battery level and live temperature and humidity, as text and on two StateView gauges.
 * It registers itself with BaseActivity for BLE data, battery and command-error callbacks.
 * onResume, and any BLE update with a null payload, re-read the profile and today's record; a
 * non-null payload is parsed as fixed-width text readings. commandError blanks the readings and
 * disables the controls, and the next BLE update enables them again.
 */
package tw.com.telnorio.gloryknit.plusmd.state;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.custom.StateView;
import tw.com.telnorio.gloryknit.plusmd.custom.WarningDialog;
import tw.com.telnorio.gloryknit.plusmd.dao.Dao;
import tw.com.telnorio.gloryknit.plusmd.dao.model.MdObj;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;
import tw.com.telnorio.gloryknit.plusmd.util.DateUtil;
import tw.com.telnorio.gloryknit.plusmd.util.PlusUtils;
import tw.com.telnorio.gloryknit.plusmd.util.SpToCount;

/***************
 * 狀態畫面
 *************/

public class StateActivity extends BaseActivity implements BaseActivity.BleUpDataListener,
        BaseActivity.BatteryListener, BaseActivity.BleCommandError {

    private TextView tvUserName, tvBirthday, tvDayChange, tvUid, humidity_value, temperature_value, battery;
    private Button changeBtn;
    /**
     * Created lazily by checkUserArchive, which every path that reads or writes this field calls
     * first.
     */
    private UserArchiveObj userArchive;
    private StateView humidityView, temperatureView;
    private Switch switch_sts;
    private ImageView userPhoto;
    private String imageBase64;
    /**
     * Set to this in initData; the click listeners and loadUserData read it, so initData must run
     * before either.
     */
    private Activity mContext;
    private Date nowDate = new Date();
    private String posDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state);
        initBase();
        initView();
        initData();
        initOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the foreground, so the profile fields
        // and today's count are re-read each time.
        loadUserData();

    }

    /***************
     * 刷連線時用來改變UI內容
     *************/
    private void loadUserData() {
        // changeDay goes first because it also creates userArchive when it is missing, before
        // userArchive is read just below.
        changeDay();
        tvUserName.setText(userArchive.getUserName());
        // The photo comes from a separate UserArchiveObj; if it is null or empty, the ImageView
        // keeps its previous image.
        UserArchiveObj userArchiveObj = new UserArchiveObj(mContext);
        imageBase64 = userArchiveObj.getUserPhoto();
        if (imageBase64 != null && !imageBase64.equals("")) {
            Bitmap photoBitmap = PlusUtils.base64ToBitmap(imageBase64);
            userPhoto.setImageBitmap(photoBitmap);
        }
        String birStr = userArchive.getBirthday();
        if (birStr != null && !birStr.equals("")) {
            tvBirthday.setText(DateUtil.birthdayTocompute(mContext, birStr));
        }
        tvUid.setText(MDService.deviceName);
        tvUid.setTextColor(getResources().getColor(R.color.colorBlack));
        // The change listener is already attached, so if this changes the switch state the
        // listener fires, writing the same value back and, for false, zeroing the three stored
        // values.
        switch_sts.setChecked(userArchive.isSleepToSense());
        // This block only disables; when connected nothing is re-enabled here, because that
        // happens in bleToUpData.
        if (!MDService.connTag) {
            switch_sts.setEnabled(false);
            changeBtn.setEnabled(false);
            tvUid.setText(getResources().getString(R.string.un_conn));
            tvUid.setTextColor(getResources().getColor(R.color.colorTheme));
        }
    }

    /**
     * Only the first record returned for today is shown; with none, the label keeps its previous
     * text.
     */
    private void changeDay() {
        checkUserArchive();
        nowDate = new Date();
        posDate = Dao.sdf.format(nowDate);
        Dao dao = new Dao(mContext);
        ArrayList<MdObj> oneDate = dao.getOneDate(posDate);
        if (oneDate.size() != 0) {
            tvDayChange.setText(oneDate.get(0).getChangeCount() + getResources().getString(R.string.statistics_average_change_unit));
        }
    }

    private void checkUserArchive() {
        if (userArchive == null)
            userArchive = new UserArchiveObj(mContext);
    }

    private void initBase() {
        setTitle(getString(R.string.state_name));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.VISIBLE);
        setBleUpDataListener(this);
        setBatteryUpDataListener(this);
        setBleCommandErrorListener(this);
    }

    private void initView() {
        changeBtn = (Button) findViewById(R.id.change_btn);
        humidityView = (StateView) findViewById(R.id.humidity_view);
        temperatureView = (StateView) findViewById(R.id.temperature_view);
        humidity_value = (TextView) findViewById(R.id.humidity_value);
        temperature_value = (TextView) findViewById(R.id.temperature_value);
        tvDayChange = (TextView) findViewById(R.id.tv_day_change);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvUid = (TextView) findViewById(R.id.tv_uuid);
        switch_sts = (Switch) findViewById(R.id.switch_sts);
        battery = (TextView) findViewById(R.id.battery);
    }

    private void initData() {
        mContext = this;
    }

    private void initOnClickListener() {
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpToCount.showDialog(mContext, WarningDialog.WARNING_USER_DIAPER);
            }
        });
        switch_sts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkUserArchive();
                userArchive.setSleepToSense(isChecked);
                // Turning the switch off stores "0" as text under the three keys in the G
                // preferences file; each commit writes synchronously before the next edit starts.
                if (!isChecked) {
                    mContext.getSharedPreferences(SpToCount.G, Context.MODE_PRIVATE).edit().putString(SpToCount.XG, String.valueOf(0)).commit();
                    mContext.getSharedPreferences(SpToCount.G, Context.MODE_PRIVATE).edit().putString(SpToCount.YG, String.valueOf(0)).commit();
                    mContext.getSharedPreferences(SpToCount.G, Context.MODE_PRIVATE).edit().putString(SpToCount.ZG, String.valueOf(0)).commit();
                }
            }
        });
    }

    /**
     * A null payload carries no readings, so only the profile is reloaded; either way the switch
     * and button are enabled again, undoing commandError or the not-connected state set by
     * loadUserData.
     */
    @Override
    public void bleToUpData(byte[] result) {
        checkUserArchive();


        if (result != null) {
            upData(result);
        } else {
            loadUserData();
        }
        switch_sts.setEnabled(true);
        changeBtn.setEnabled(true);

    }

    /****************
     * 更新資料
     *****************/
    private void upData(byte[] result) {
        // Payload layout: bytes 0 to 5 are the temperature text and bytes 6 to 10 the humidity
        // text. copyOfRange pads with zero bytes when the array is shorter than 11, but throws
        // when it is shorter than 6.
        byte[] temperature = Arrays.copyOfRange(result, 0, 6);
        byte[] humidity = Arrays.copyOfRange(result, 6, 11);
        String humidityStr = new String(humidity);
        String temperatureStr = new String(temperature);

        // Unit 0 uses the c string. The sign is stripped before PlusUtils.toInt, and the field's
        // first character is then put back in front, so a leading '+' is removed by the final
        // replace and a leading '-' stays.
        if (userArchive.getTemperatureUnit() == 0) {
            String tempTemperatureStr = temperatureStr.replace("+", "").replace("-", "").replace(" ", "");
            tempTemperatureStr = PlusUtils.toInt(tempTemperatureStr);
            tempTemperatureStr = temperatureStr.substring(0, 1) + tempTemperatureStr + getString(R.string.c);
            temperature_value.setText(tempTemperatureStr.replace("+", ""));
        } else {
            // Otherwise the value is converted to Fahrenheit; '-' is kept so Double.valueOf can
            // parse negatives. Example: 25.0 gives 25 * 9 / 5 + 32 = 77.0 before toInt.
            String tempTemperatureStr = temperatureStr.replace("+", "").replace(" ", "");
            double temperatureTemp = Double.valueOf(tempTemperatureStr);
            temperatureTemp = temperatureTemp * 9 / 5 + 32;
            tempTemperatureStr = String.valueOf(temperatureTemp);
            tempTemperatureStr = PlusUtils.toInt(tempTemperatureStr);
            tempTemperatureStr = tempTemperatureStr + getString(R.string.f);
            temperature_value.setText(tempTemperatureStr.replace("+", ""));
        }
        String tempHumidity = humidityStr.replace("%", "").replace(" ", "");
        tempHumidity = PlusUtils.toInt(tempHumidity);
        tempHumidity = tempHumidity + "%";
        humidity_value.setText(tempHumidity);
        // Float.valueOf throws NumberFormatException on non-numeric text, and nothing here catches
        // it. The percent sign is stripped as for the text shown.
        float humidity_ = Float.valueOf(humidityStr.replace("%", ""));
        // The temperature gauge gets the raw Celsius magnitude, with the minus sign removed and no
        // Fahrenheit conversion, so -5.0 and +5.0 both show 5.0.
        float temperature_ = Float.valueOf(temperatureStr.replace("+", "").replace("-", "").replace(" ", ""));
        humidityView.setCurrentTemp(humidity_);
        temperatureView.setCurrentTemp(temperature_);
    }

    @Override
    public void batteryData(byte[] result) {
        try {
            // convertByteToInt yields hex text, which is parsed in base 16: for example "64"
            // becomes 100 and is shown as 100%. Any exception is swallowed and the label keeps its
            // last value.
            String batteryHex = PlusUtils.convertByteToInt(result);
            int batteryInt = Integer.parseInt(batteryHex, 16);
            battery.setText(batteryInt + "%");
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void commandError() {
        // Blanks every reading, zeroes both gauges and disables the controls until the next
        // bleToUpData.
        tvUid.setText(getResources().getString(R.string.un_conn));
        tvUid.setTextColor(getResources().getColor(R.color.colorTheme));
        battery.setText("");
        tvDayChange.setText("");
        humidity_value.setText("");
        temperature_value.setText("");
        humidityView.setCurrentTemp(0);
        temperatureView.setCurrentTemp(0);
        switch_sts.setEnabled(false);
        changeBtn.setEnabled(false);
    }
}
