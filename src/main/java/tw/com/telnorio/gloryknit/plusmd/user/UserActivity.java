/*
 * Edits the user profile: name, photo, birthday, gender and a humidity reminder level chosen on a
 * six-step seek bar painted as a green-to-red gradient. A photo is picked with the Crop library
 * and cropped square by UCrop. It is then kept as a Base64 PNG string in imageBase64 until OK
 * copies it, with the other fields, into a UserArchiveObj. The userArchive field is created lazily
 * by checkUserArchive, which each method using the field calls first. The activity also registers
 * itself as BaseActivity's BLE listener and shows a percentage parsed from fixed bytes of each
 * incoming buffer.
 */
package tw.com.telnorio.gloryknit.plusmd.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.util.PlusUtils;
import tw.com.telnorio.gloryknit.plusmd.util.RemindUtil;

public class UserActivity extends BaseActivity implements BaseActivity.BleUpDataListener {

    private TextView seekBarValue;
    private SeekBar seekBar;
    private UserArchiveObj userArchive;
    private RadioButton rbM;
    private RadioButton rbF;
    /**
     * Holds the current photo as Base64 text; it starts from the stored archive and is replaced
     * after each successful crop, but reaches the archive only when OK is pressed.
     */
    private String imageBase64;
    private Context mContext;
    private ImageView userBirthday,userPhoto;
    private TextView userTvBirthday,userName;
    private Button ok;
    private EditText userNameEt;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initBase();
        initView();
        initData();
        initOnClickListener();
        // Loaded once here, so returning from the picker or cropper keeps unsaved edits.
        loadUserData();
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        // A pick result is forwarded to the cropper only when it succeeded; a crop result is
        // always passed on, and handleCrop ignores anything but RESULT_OK.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        }else if (requestCode == UCrop.REQUEST_CROP){
            handleCrop(resultCode, result);
        }
    }
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            final Uri resultUri = UCrop.getOutput(result);
            if (resultUri != null) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),resultUri);
                    //Bitmap圖片轉成byte陣列
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Bitmap.compress ignores the quality value here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    //Base64將byte陣列轉成String
                    imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                    // The view shows the image decoded back from the Base64 string, which is
                    // exactly what OK would store.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap2 = PlusUtils.base64ToBitmap(imageBase64);
                            userPhoto.setImageBitmap(bitmap2);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to this same cache file, overwriting the previous result.
        final Uri resultUri = Uri.fromFile(new File(getCacheDir(), "cropped"));

        UCrop.Options mOptions = new UCrop.Options();

        mOptions.setMaxScaleMultiplier(5);
        mOptions.setImageToCropBoundsAnimDuration(666);
        mOptions.setCircleDimmedLayer(true);
        mOptions.setShowCropFrame(false);
        mOptions.setCropGridColumnCount(0);
        mOptions.setCropGridRowCount(0);
        mOptions.setCompressionQuality(100);
        // The result is square and capped at 300 by 300 pixels, with a circular dimmed overlay and
        // no frame or grid, which bounds the size of the Base64 string kept for the photo.
        UCrop.of(source, resultUri)
                .useSourceImageAspectRatio()
                .withMaxResultSize(300, 300)
                .withAspectRatio(1, 1)
                .withOptions(mOptions)
                .start(UserActivity.this);
    }
    private void initBase() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitle(getString(R.string.user_name));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.VISIBLE);
        // Registers this activity so bleToUpData receives incoming BLE buffers.
        setBleUpDataListener(this);
    }
    private void initView() {
        userName = (TextView)findViewById(R.id.tv_user_name);
        userPhoto = (ImageView)findViewById(R.id.user_photo);
        userTvBirthday = (TextView)findViewById(R.id.tv_birthday);
        userBirthday = (ImageView)findViewById(R.id.iv_birthday);
        rbM = (RadioButton)findViewById(R.id.rb_m);
        rbF = (RadioButton)findViewById(R.id.rb_f);
        ok = (Button)findViewById(R.id.ok);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBarValue = (TextView)findViewById(R.id.seekBar_value);
        userNameEt = (EditText)findViewById(R.id.et_name);
    }


    private void initData() {
        mContext = this;
        portrayBar();
        // A local archive object is used here only to read the photo; the userArchive field stays
        // unset until checkUserArchive runs.
        UserArchiveObj userArchive = new UserArchiveObj(mContext);
        imageBase64 = userArchive.getUserPhoto();
        // Null or empty means no stored photo, so the layout's default image stays.
        if(imageBase64 != null && !imageBase64.equals("")){
            Bitmap b = PlusUtils.base64ToBitmap(imageBase64);
            userPhoto.setImageBitmap(b);
        }
    }
    private void loadUserData() {

        checkUserArchive();
        int gender = userArchive.getGender();

        // Stored gender 0 selects male; any other value selects female.
        if(gender == 0){
            rbM.setChecked(true);
        }else{
            rbF.setChecked(true);
        }
        String name = userArchive.getUserName();
        if(name != null && !name.equals("")){
            userName.setText(name);
            userNameEt.setText(name);
        }
        int humidityRemind = userArchive.getHumidityRemind();

        // The stored humidity is mapped to a bar step by humidityToProgress; OK maps it back with
        // progressToHumidity.
        seekBar.setProgress(PlusUtils.humidityToProgress(humidityRemind));
        String birthday = userArchive.getBirthday();
        if(birthday != null && !birthday.equals("")){
            userTvBirthday.setText(birthday);
        }
    }

    /**
     * Creates the archive object once, so loading, saving and the radio handler all work on one
     * instance.
     */
    private void checkUserArchive() {
        if(userArchive == null){
            userArchive = new UserArchiveObj(mContext);
        }
    }
    private void initOnClickListener() {
        rbM.setOnCheckedChangeListener(rbChangeListener);
        rbF.setOnCheckedChangeListener(rbChangeListener);
        userBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(userTvBirthday);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUserArchive();

                String name = userNameEt.getText().toString().trim();
                // An empty trimmed name ends the save silently: no field is written and no dialog
                // appears.
                if(name == null || name.equals("")){
                    // 姓名必要填寫
                    return;
                }
                userArchive.setUserPhoto(imageBase64);
                userArchive.setUserName(name);
                userArchive.setHumidityRemind(PlusUtils.progressToHumidity(seekBar.getProgress()));
                userArchive.setBirthday(userTvBirthday.getText().toString().trim());
                // Gender is stored as 0 when male is checked and 1 otherwise, matching the mapping
                // loadUserData reads.
                if(rbM.isChecked()){
                    userArchive.setGender(0);
                }else{
                    userArchive.setGender(1);
                }
                RemindUtil.showOkDialog(mContext,getString(R.string.remind) , getString(R.string.dialog_save_ok_msg));
            }
        });
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker; its result returns to onActivityResult under
                // Crop.REQUEST_PICK.
                Crop.pickImage(UserActivity.this);
            }
        });
    }
    /**
     * Shared by both gender buttons: it clears both, then gives the button that changed its new
     * state, so at most one stays checked.
     */
    CompoundButton.OnCheckedChangeListener rbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            rbM.setChecked(false);
            rbF.setChecked(false);
            checkUserArchive();

            switch (buttonView.getId()) {
                case R.id.rb_f:
                    rbF.setChecked(isChecked);
                    break;
                case R.id.rb_m:
                    rbM.setChecked(isChecked);
                    break;
            }


        }
    };
    /**
     * Paints the seek bar track as a bitmap as wide as the screen and 50 pixels high: a horizontal
     * green-yellow-red gradient, a black outline and vertical dividers every width/6 pixels. The
     * bar's max is set to 6 so each step lines up with one segment.
     */
    private void portrayBar(){


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        // With a screen 1080 pixels wide, formatWidth is 180, so dividers fall at x = 180, 360,
        // 540 and onward.
        int formatWidth = width / 6;
        int start = 0;
        seekBar.setMax(6);

        int height = 50;
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        int[] mColors = {
                Color.GREEN, //green0
                Color.YELLOW, //yellow0
                Color.RED //red0
        };
        Shader mShader = new LinearGradient(0, 0, width, 0,
                mColors,
                null, Shader.TileMode.CLAMP);
        Paint rect = new Paint();
        rect.setStyle(Paint.Style.FILL);
        rect.setShader(mShader);
        // gradient background covering the whole bitmap
        RectF rectF = new RectF(0, 0, width-1, height-1);

        // draw rectangle on canvas
        myCanvas.drawRect(rectF, rect);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        myCanvas.drawRect(0, 0, width-1, height - 1, paint);
        for (int i = 0; i < formatWidth; i ++){
            paint.setStrokeWidth(5);
            // Arguments are evaluated left to right, so start is advanced before its second use
            // and both x values match, giving a vertical line.
            myCanvas.drawLine(start+=formatWidth,100,start,0,paint);
        }
        BitmapDrawable bd = new BitmapDrawable(getResources(),myBitmap);
        seekBar.setProgressDrawable(bd);
    }

    @Override
    public void bleToUpData(byte[] upBuf) {
        // Null buffers are ignored.
        if(upBuf != null) upData(upBuf);
    }
    private void upData(byte[] upBuf) {
        // Takes bytes 6 through 10, five in all; a buffer shorter than 11 bytes is padded with
        // zeros, and one shorter than 6 makes copyOfRange throw.
        byte[] upByte = Arrays.copyOfRange(upBuf,6,11);
        // Decoded with the platform default charset; the percent sign is stripped so
        // PlusUtils.toInt can parse the number, then added back for display.
        String upString = new String(upByte);
        seekBarValue.setText(PlusUtils.toInt(upString.replace("%","")) + "%");

    }

}
