/*
 * Base screen class that wraps each subclass layout in a shared frame with a title bar and bottom
 * navigation icons, and relays MDService broadcasts to listeners that the subclass registers.
 * onCreate installs the frame and registers the receiver. The overridden setContentView calls then
 * put the subclass view into the content frame and wire the shared controls, so super.onCreate
 * must run first, and the title and visibility setters work only after setContentView. Each
 * navigation icon opens its screen with clear flags and no transition animation. A helper date
 * picker writes the chosen date into a TextView.
 */
package tw.com.telnorio.gloryknit.plusmd.custom;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;
import tw.com.telnorio.gloryknit.plusmd.setting.SettingActivity;
import tw.com.telnorio.gloryknit.plusmd.state.StateActivity;
import tw.com.telnorio.gloryknit.plusmd.statistics.StatisticsMenuActivity;
import tw.com.telnorio.gloryknit.plusmd.user.UserActivity;

public class BaseActivity extends AppCompatActivity{

	private TextView title;
	private RelativeLayout titleView;
	private LinearLayout bottomView;
	private Button back;//title back button

	private ImageView state;
	private ImageView statistics;
	private ImageView user;
	private ImageView setting;

	/**
	 * Each slot holds one callback: a setter call replaces the previous one, and null stops
	 * delivery for that kind of event.
	 */
	private BleUpDataListener bleUpDataListener;
	private BatteryListener batteryUpDataListener;
	private BleCommandError bleCommandErrorListener;
	
	public interface BleUpDataListener{
		/**
		 * Receives the broadcast payload, or null when the connected action arrives, so
		 * implementations must handle null.
		 */
		void bleToUpData(byte[] data);
	}

	public interface BatteryListener{
		void batteryData(byte[] data);
	}

	public interface BleCommandError{
		void commandError();
	}

	public void setBleUpDataListener(BleUpDataListener s) {
		bleUpDataListener = s;
	}

	public void setBatteryUpDataListener(BatteryListener s) {
		batteryUpDataListener = s;
	}

	public void setBleCommandErrorListener(BleCommandError e){this.bleCommandErrorListener = e;}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass directly to install the frame, because this class's overrides look
		// up content_view, which does not exist until this layout is set.
		super.setContentView(R.layout.activity_base);

		// Paired with unregisterReceiver in onDestroy, so broadcasts reach listeners for the
		// activity's whole lifetime, including while it is in the background.
		registerReceiver(receiver, MDService.makeGattUpdateIntentFilter());
	}
	
	@Override
	public void setContentView(View view) {
		// The view is appended, so a second call adds another child beside the first rather than
		// replacing it.
		FrameLayout content = (FrameLayout)this.findViewById(R.id.content_view);
		content.addView(view);
		
		initBaseView();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the inflater does not apply the layout parameters on the
		// resource's root element.
		View view = inflater.inflate(layoutResID, null, false);//inflate layout resource file to view object
		
		FrameLayout content = (FrameLayout)this.findViewById(R.id.content_view);
		content.addView(view);
		
		// Looks up the shared views and attaches their listeners again each time a content view is
		// set.
		initBaseView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initBaseView() {
		title = (TextView)findViewById(R.id.tv_base_title);
		titleView = (RelativeLayout) findViewById(R.id.base_title_view);
		bottomView = (LinearLayout) findViewById(R.id.base_bottom_view);

		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		statistics = (ImageView) findViewById(R.id.iv_statistics);
		statistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, StatisticsMenuActivity.class);
				// Same launch pattern for all four icons: two clear flags, then
				// overridePendingTransition(0, 0) right after startActivity so the switch has no
				// animation.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		state = (ImageView) findViewById(R.id.iv_state);
		state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, StateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		setting = (ImageView) findViewById(R.id.iv_setting);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		user = (ImageView) findViewById(R.id.iv_user);
		user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, UserActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
	}

	protected void showDatePickerDialog(final TextView textView) {
		// Starts at the current date, which becomes the dialog's initial selection; the callback
		// then updates this same instance.
		final Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged;
				// picking March gives 2, which the formatter writes as 03.
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
				textView.setText(format.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * These setters use views found in initBaseView, so calling them before setContentView throws
	 * NullPointerException.
	 */
	public void setTitle(String s){
		title.setText(s);
	}

	public void setTitleVisibility(int visibility){
		titleView.setVisibility(visibility);
	}

	public void setBottomVisibility(int visi){
		bottomView.setVisibility(visi);
	}

	public void setBackVisibility(int visibility){
		back.setVisibility(visibility);
	}

	/**
	 * Public and final so subclasses share the single instance that onCreate registers and
	 * onDestroy unregisters.
	 */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent it) {
			String action = it.getAction();
			// Unmatched actions are ignored.
			if (action.equals(MDService.ACTION_DATA_AVAILABLE)) {
				// getByteArrayExtra returns null when the extra is missing, and that null goes to
				// the listener unchanged.
				byte[] data = it.getByteArrayExtra(MDService.EXTRA_DATA);

				if(bleUpDataListener != null)
					bleUpDataListener.bleToUpData(data);

			}else if(action.equals(MDService.ACTION_BATTERY_AVAILABLE)){
				byte[] data = it.getByteArrayExtra(MDService.EXTRA_DATA);
				if(batteryUpDataListener != null)
					batteryUpDataListener.batteryData(data);
			}else if(action.equals(MDService.ACTION_GATT_CONNECTED)){
				// A connection is reported through the data listener as a null array rather than
				// through a separate callback.
				if(bleUpDataListener != null)
					bleUpDataListener.bleToUpData(null);
			}else if(action.equals(MDService.ACTION_CONNECTED_ERROR)){
				if(bleCommandErrorListener != null)
					bleCommandErrorListener.commandError();
			}
		}
	};
}
