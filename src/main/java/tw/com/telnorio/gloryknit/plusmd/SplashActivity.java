/*
 * Shows a splash screen for about three seconds, then opens BleDeviceActivity if a user name is
 * stored and FirstTimeActivity otherwise. The timing comes from updateTimr, which reposts itself
 * every 500 ms and counts ticks in Sum. onDestroy removes any pending tick, so the screen does not
 * navigate after it has been destroyed.
 */
package tw.com.telnorio.gloryknit.plusmd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;

public class SplashActivity extends AppCompatActivity {
    private Context mContext;
    private UserArchiveObj userArchive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initBase();
        initView();
        initData();
        initOnClickListener();
    }

    private void initData() {
        mContext = this;
        // The first tick runs 500 ms after onCreate.
        handler.postDelayed(updateTimr, 500);
    }

    private void checkUserArchive() {
        if (userArchive == null) {
            userArchive = new UserArchiveObj(mContext);
        }
    }

    private void initOnClickListener() {

    }

    private void initView() {

    }

    private void initBase() {

    }

    private void goToNext() {
        checkUserArchive();
        String userName = userArchive.getUserName();

        // A missing or empty stored name means registration has not been completed.
        if (userName != null && !userName.equals("")) {
            Intent i = new Intent();
            i.setClass(SplashActivity.this, BleDeviceActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent();
            i.setClass(SplashActivity.this, FirstTimeActivity.class);
            startActivity(i);
            finish();
        }
    }

    private Handler handler = new Handler();
    private int Sum = 0;
    private int SumMax = 6;
    private Runnable updateTimr = new Runnable() {
        @Override
        public void run() {
            Sum++;
            // Ticks fire at 500, 1000, … 3000 ms. On the sixth, Sum reaches SumMax (6) and the
            // screen navigates, so the wait is about 3 seconds.
            if (Sum >= SumMax) {
                closeTime();
                goToNext();
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeTime();
    }

    private void closeTime() {
        try {
            handler.removeCallbacks(updateTimr);
        } catch (Exception e) {
        }
    }
}
