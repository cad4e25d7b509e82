/*
 * Lets the user choose the alert sound as off, the default, or a ringtone from the system picker,
 * saved in the archive as index 0, 1 or 2. The first two options save at once. Checking the third
 * opens the picker, and onActivityResult saves index 2 with the picked URI or falls back to index
 * 0 with an empty URI. onActivityResult runs before onResume, so on return from the picker
 * loadUserData shows its outcome.
 */
package tw.com.telnorio.gloryknit.plusmd.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.util.RemindUtil;

public class SettingRingActivity extends BaseActivity {


    private RadioButton rb1,rb2,rb3;

    private Context mContext;
    private UserArchiveObj userArchive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ring);
        initBase();
        initView();
        initData();
        initOnClickListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkUserArchive();
        if (resultCode == Activity.RESULT_OK){
            // The picker returns a null URI when the user picks silence, and that case is handled
            // like a cancel.
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (pickedUri != null) {
                userArchive.setRingUri(pickedUri.toString());
                // Index 2 is stored only here, together with the picked URI.
                userArchive.setRing(2);
                RemindUtil.showOkDialog(mContext,getString(R.string.remind),getString(R.string.dialog_setting_ok_msg));
            } else{
                // Checking the first button also runs the listener, which stores index 0; the
                // calls below store 0 again and clear the URI.
                getRingDf(0);
                userArchive.setRing(0);
                userArchive.setRingUri("");
            }
        } else {
            // Any result other than RESULT_OK, such as backing out of the picker, reverts the
            // setting to off.
            getRingDf(0);
            userArchive.setRing(0);
            userArchive.setRingUri("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserData();
    }

    private void initBase() {
        // mContext must be set before checkUserArchive first runs.
        mContext = this;
        setTitle(getString(R.string.notify_ring_name));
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
        // Showing the stored choice is no tap, so the third option does not open the picker here.
        rb3.setOnCheckedChangeListener(null);
        getRingDf(userArchive.getRing());
        // The same listener is put back, so a later tap on the third option opens the picker
        // again.
        rb3.setOnCheckedChangeListener(rbChangeListener);
    }

    private void initOnClickListener() {
        rb1.setOnCheckedChangeListener(rbChangeListener);
        rb2.setOnCheckedChangeListener(rbChangeListener);
        rb3.setOnCheckedChangeListener(rbChangeListener);
    }


    /**
     * Shared by all three buttons. Unlike the other setting screens, the third option saves
     * nothing here and leaves the save to onActivityResult.
     */
    CompoundButton.OnCheckedChangeListener rbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(false);
            checkUserArchive();
            // The tapped button is handled after the clears above, so its write is the last one
            // made.
            switch (buttonView.getId()){
                case R.id.rb_n1:
                    rb1.setChecked(isChecked);
                    userArchive.setRing(0);
                    break;
                case R.id.rb_n2:
                    rb2.setChecked(isChecked);
                    userArchive.setRing(1);
                    break;
                case R.id.rb_n3:
                    rb3.setChecked(isChecked);
                    if (isChecked){
                        callSystemRing();
                    }
                    break;
            }
        }
    };

    private void callSystemRing() {
        checkUserArchive();
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Limits the picker to ringtones and takes its title from resources.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ring_setting_title));

        String uri = userArchive.getRingUri();
        // A stored URI is passed so the picker starts on the current sound; a null or empty value
        // means none was saved.
        if (uri != null && !uri.equals("")){
            Uri existingUri = Uri.parse(uri);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
        }
        // onActivityResult does not check this request code, and it is the only result this screen
        // asks for.
        startActivityForResult(intent, 1);
    }

    /**
     * Checks the button for a stored index; an unknown index checks none.
     */
    private void getRingDf(int value){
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
