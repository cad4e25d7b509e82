/*
 * Registration screen that collects a name, gender, birthday and photo, saves them through
 * UserArchiveObj, and then opens BleDeviceActivity. The photo flow has three stages. Tapping the
 * photo launches Crop's picker. The picked image comes back in onActivityResult and beginCrop
 * hands it to UCrop for a square crop. The crop result goes to handleCrop, which encodes the image
 * as Base64 PNG into imageBase64 and shows it. imageBase64 is the shared state: initData pre-fills
 * it from any stored photo, and check() requires it before saving.
 */
package tw.com.telnorio.gloryknit.plusmd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.util.PlusUtils;
import tw.com.telnorio.gloryknit.plusmd.util.RemindUtil;

public class FirstTimeActivity extends BaseActivity {
    /**
     * Maximum width and height in pixels of the cropped photo, so the result is at most 300×300.
     */
    private static final int CUT_IMAGE = 300;//大小
    private Context mContext;
    private Button ok;
    private ImageView userBirthday, userPhoto;

    private EditText userName;
    private RadioButton rbM, rbF;
    private TextView userTvBirthday;
    private UserArchiveObj userArchive;
    private String imageBase64;

    /**
     * Shared by both gender buttons. Each change clears both buttons and then re-applies the state
     * of the one that fired, so at most one stays checked.
     */
    CompoundButton.OnCheckedChangeListener rbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            rbM.setChecked(false);
            rbF.setChecked(false);

            switch (buttonView.getId()) {
                case R.id.rb_m:
                    rbM.setChecked(isChecked);
                    break;
                case R.id.rb_f:
                    rbF.setChecked(isChecked);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time);
        initBase();
        initView();
        initData();
        initOnClickListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        // A pick is acted on only with RESULT_OK, while the crop result is passed on whatever its
        // code, because handleCrop checks the code itself.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == UCrop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }

    }

    private void checkUserArchive() {
        // Created on first save and reused afterwards.
        if (userArchive == null) {
            userArchive = new UserArchiveObj(mContext);
        }
    }

    private void initOnClickListener() {
        rbM.setOnCheckedChangeListener(rbChangeListener);
        rbF.setOnCheckedChangeListener(rbChangeListener);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the name or photo is missing, check() shows a dialog and returns false, and
                // nothing is saved.
                if (check()) {
                    checkUserArchive();
                    userArchive.setUserPhoto(imageBase64);
                    userArchive.setUserName(userName.getText().toString().trim());
                    // Every registration writes the fixed value 15, replacing any earlier setting.
                    userArchive.setHumidityRemind(15);
                    // Saved exactly as displayed, in yyyy/MM/dd form, whether it is the default
                    // from initData or a date the user picked.
                    userArchive.setBirthday(userTvBirthday.getText().toString().trim());
                    // Gender is stored as 0 when rbM is checked and 1 otherwise.
                    userArchive.setGender(rbM.isChecked() ? 0 : 1);

                    Intent i = new Intent();
                    i.setClass(FirstTimeActivity.this, BleDeviceActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result comes back in onActivityResult under Crop.REQUEST_PICK.
                Crop.pickImage(FirstTimeActivity.this);
            }
        });

        userBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The birthday text view is passed to BaseActivity's date picker, which receives
                // the choice.
                showDatePickerDialog(userTvBirthday);
            }
        });
    }

    private boolean check() {
        String name = userName.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected like an empty one.
        if (name == null || name.equals("")) {
            RemindUtil.showOkDialog(mContext, getString(R.string.remind), getString(R.string.check_user_name));
            return false;
        }
        // The photo may come from the stored archive loaded in initData or from a new crop.
        if (imageBase64 == null || imageBase64.equals("")) {
            RemindUtil.showOkDialog(mContext, getString(R.string.remind), getString(R.string.check_photo));
            return false;
        }
        return true;
    }

    private void initData() {
        mContext = this;
        rbM.setChecked(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        // The birthday defaults to today's date, formatted as a four-digit year, two-digit month
        // and day separated by slashes.
        userTvBirthday.setText(simpleDateFormat.format(Calendar.getInstance().getTime()));

        // A returning user's saved photo is reloaded, so check() passes without picking a new one.
        imageBase64 = new UserArchiveObj(mContext).getUserPhoto();
        if (imageBase64 != null && !imageBase64.equals("")) {
            Bitmap bitmap = PlusUtils.base64ToBitmap(imageBase64);
            userPhoto.setImageBitmap(bitmap);
        }
    }

    private void initView() {
        ok = (Button) findViewById(R.id.ok);
        userName = (EditText) findViewById(R.id.et_name);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userTvBirthday = (TextView) findViewById(R.id.tv_birthday);
        userBirthday = (ImageView) findViewById(R.id.iv_birthday);
        rbM = (RadioButton) findViewById(R.id.rb_m);
        rbF = (RadioButton) findViewById(R.id.rb_f);
    }

    private void initBase() {
        setTitle(getString(R.string.user_to_register));//標題
        setTitleVisibility(View.VISIBLE);//標題
        setBottomVisibility(View.GONE);//底下的按鈕
    }

    /**
     * 圖片裁剪
     */

    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file, which replaces the previous result.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));

        UCrop.Options options = new UCrop.Options();
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);
        // Shows a circular dimmed overlay with no frame or grid lines over a square crop area.
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setCropGridColumnCount(0);
        options.setCropGridRowCount(0);
        options.setCompressionQuality(100);

        UCrop.of(source, destination)
                .useSourceImageAspectRatio()
                .withMaxResultSize(CUT_IMAGE, CUT_IMAGE).withAspectRatio(1, 1)
                .withOptions(options).start(this);
    }

    /**
     * get the CropOutPut file Uri
     */
    private void handleCrop(int resultCode, Intent result) {
        // A cancelled or failed crop leaves imageBase64 and the displayed photo unchanged.
        if (resultCode == RESULT_OK) {
            Uri imageUri = UCrop.getOutput(result);

            Bitmap bitmap;
            try {
                if (imageUri != null) {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                            imageUri);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect. Base64.DEFAULT
                    // inserts line breaks into the encoded text.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preview is decoded from the Base64 string itself, so it shows
                            // exactly what will be saved.
                            Bitmap bitmap = PlusUtils.base64ToBitmap(imageBase64);
                            userPhoto.setImageBitmap(bitmap);

                        }
                    });
                }
            } catch (IOException e) {
                // If the cropped file cannot be read, the error is only logged and imageBase64
                // keeps its previous value.
                e.printStackTrace();
            }
        }
    }

}
