/*
 * Runs a bound Android service that keeps one Bluetooth LE connection to a device whose MAC
 * address comes from the start intent or from the saved user archive. onStartCommand binds the
 * service to itself. The static ServiceConnection then calls initialize, which calls connect, and
 * the GATT callback carries on from there: it discovers services, writes to the RX characteristic,
 * then enables TX and battery notifications. Each incoming notification is broadcast and handed to
 * LogicUtil through a Handler. Static fields carry the context, intent, MAC and archive between
 * the instance, the static connection and the callback, so the service must be started before it
 * binds.
 */
package tw.com.telnorio.gloryknit.plusmd.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Date;
import java.util.UUID;

import tw.com.telnorio.gloryknit.plusmd.custom.WarningDialog;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.util.DateUtil;
import tw.com.telnorio.gloryknit.plusmd.util.LogicUtil;
import tw.com.telnorio.gloryknit.plusmd.util.RemindUtil;
import tw.com.telnorio.gloryknit.plusmd.util.SpToCount;

public class MDService extends Service {
	public static final String EXTRA_DATA = "EXTRA_DATA";
	
	public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";//Connect OK
	public static final String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	public static final String ACTION_SET_CHARACTERISTIC = "ACTION_SET_CHARACTERISTIC";
	public static final String ACTION_CONNECTED_ERROR = "ACTION_CONNECTED_ERROR";//Connect ERROR
	public static final String ACTION_BATTERY_AVAILABLE = "ACTION_BATTERY_AVAILABLE";
	
	public static final String MAC_KEY = "MAC_KEY";
	
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it makes the peripheral push value changes.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * RX_CHAR_UUID is the characteristic this service writes to, and TX_CHAR_UUID is the one whose
	 * notifications carry device data; both live under RX_SERVICE_UUID.
	 */
	public static final UUID RX_SERVICE_UUID = UUID
			.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID  = UUID
			.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	
	
	public static final UUID TX_CHAR_UUID = UUID
			.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	
	/**
	 * Standard Battery Service and Battery Level characteristic, whose notifications are broadcast
	 * as ACTION_BATTERY_AVAILABLE.
	 */
	private static final UUID BATTERY_SERVICE = UUID
			.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL = UUID
			.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	/**
	 * These fields are static so that the static mServiceConnection and handler can reach state
	 * set by the running instance.
	 */
	private static Context mContext;
	
	private static Intent mIntent;
	private static String userMac;
	private static UserArchiveObj userArchive;
	
	public static MDService mService;
	public static String deviceName = "";
	
	/**
	 * Becomes true only after service discovery succeeds. With a non-null start intent, the
	 * disconnect dialog is shown only if this is still false when the link drops.
	 */
	public static boolean connTag = false;
	

	private final IBinder mBinder = new LocalBinder();
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mBluetoothDeviceAddress;
	/**
	 * Keeps the battery notification setup to once per connection; disconnect and the disconnected
	 * callback reset it.
	 */
	public boolean batteryTag = false;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The context is stored before binding, because onServiceConnected and autoConn read it to
		// build a UserArchiveObj.
		mContext = this;
		doBindService();
		
		MDService.mIntent = intent;
		if(intent != null) {
			// A null intent (a sticky restart) leaves userMac unchanged, and mIntent null makes
			// onServiceConnected use the MAC saved in the archive.
			userMac = intent.getStringExtra(MAC_KEY);
		}
		
		return START_STICKY;
	}
	
	
	private void doBindService() {
		// Tears down any existing GATT link and binding first, so each bind begins a fresh
		// connection through onServiceConnected.
		disconnect();
		bindService(new Intent(mContext, MDService.class),
				mServiceConnection, Context.BIND_NOT_FOREGROUND);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}

	public class LocalBinder extends Binder {
		MDService getService() {
			return MDService.this;
			
		}
	}
	
	/**
	 * Returns false without connecting when there is no Bluetooth manager or adapter. The
	 * connection itself goes through the static mService reference set by onServiceConnected.
	 */
	private boolean initialize(String mac) {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		mService.connect(mac);
		return true;
	}
	
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		
		// Reconnecting to the same address reuses the existing BluetoothGatt instead of opening a
		// second client.
		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		// The address is saved so that a later start with a null intent can reconnect to the same
		// device.
		if(userArchive == null) {
			userArchive = new UserArchiveObj(mContext);
		}
		userArchive.setMAC(address);
		return true;
	}
	
	private void autoConn() {
		if(userArchive == null) {
			userArchive = new UserArchiveObj(mContext);
		}
		
		// A stored time of 0 means no reconnect window is open. The first drop opens one that ends
		// 120000 ms (two minutes) after now, and later drops rebind only while DateUtil.compare
		// returns false against that end time. Each data notification sets it back to 0.
		long autoTime = userArchive.getEndAutoTime();
		if(autoTime == 0) {
			doBindService();
			Date autoDate  =  new Date(new Date().getTime() + 120000);
			autoTime =  autoDate.getTime();
			userArchive.setEndAutoTime(autoTime);
		} else {
			if(autoTime != 0) {
				boolean autoTimeBool =   DateUtil.compare(new Date(), new Date(autoTime));
				if(!autoTimeBool) {
					doBindService();
				}
			}
		}
	}


	public void closeGWarning() {
		BluetoothGattCharacteristic cha = mBluetoothGatt
				.getService(RX_SERVICE_UUID)
				.getCharacteristic(RX_CHAR_UUID);
		byte[] b = new byte[] {};
		cha.setValue(b);
		mBluetoothGatt.writeCharacteristic(cha);
	}


	/**
	 * Exceptions during teardown are swallowed so that the fields below are always reset.
	 */
	public void disconnect() {
		try {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter = null;
			}
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt.disconnect();
				mBluetoothGatt = null;
			}
			if(mService != null) {
				unbindService(mServiceConnection);
				mService = null;
			}
		} catch(Exception e) {
		}
		mBluetoothDeviceAddress = null;
		deviceName = "";
		connTag = false; 
		batteryTag = false;
		
	}
	
	/**
	 * Sends through the given context, so it also works from the static connection and the
	 * callback, where mContext is passed.
	 */
	public static void systemActionBroadcast(Context context, String action) {
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(intent);
	}
	
	private void actionBroadcast(final String action) {
		final Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);

	}
	

	/**
	 * A TX characteristic is broadcast under the given action. Any other characteristic is
	 * broadcast as ACTION_BATTERY_AVAILABLE, since battery level is the only other notification
	 * enabled.
	 */
	private void broadcastUpdate(final String action,BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		if(characteristic != null && TX_CHAR_UUID .equals(characteristic.getUuid())) {
			intent.setAction(action);
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		} else {
			intent.setAction(ACTION_BATTERY_AVAILABLE);
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		}
		
	}
	
	public static final boolean startForegroundCk = true;
	
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		
		// Shared by the callbacks, because each step of the setup chain reuses the most recently
		// written descriptor or characteristic.
		BluetoothGattDescriptor descriptor;
		BluetoothGattCharacteristic characteristic;
		
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery's result arrives in onServicesDiscovered and continues the setup
				// chain.
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if(mIntent == null) {
					if(userArchive.isDisconnectedNotify()) {
						SpToCount.showDialog(mContext, WarningDialog.WARNING_DISCONNECTED);
					}
					autoConn();
				} else {
					autoConn();
					if(!connTag) {
						if(userArchive.isDisconnectedNotify()) {
							SpToCount.showDialog(mContext, WarningDialog.WARNING_DISCONNECTED);
						}
					}
				}
				// Flags are cleared after the dialog check above, because that check reads
				// connTag.
				connTag = false;
				batteryTag = false;
				systemActionBroadcast(mContext, ACTION_CONNECTED_ERROR);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
				characteristic = gatt.getService(RX_SERVICE_UUID)
						.getCharacteristic(RX_CHAR_UUID);
				byte[] b = new byte[]{};
				// The empty write's completion fires onCharacteristicWrite, which enables TX
				// notifications.
				characteristic.setValue(b);
				gatt.writeCharacteristic(characteristic);
				actionBroadcast(ACTION_GATT_CONNECTED);
				connTag = true;
			} else {
				
				actionBroadcast(ACTION_CONNECTED_ERROR);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if(status == BluetoothGatt.GATT_SUCCESS) {
				
				BluetoothGattCharacteristic dataCha = gatt.getService(RX_SERVICE_UUID).getCharacteristic(TX_CHAR_UUID);
			    // Notifications need both the local enable and the descriptor write to the
			    // peripheral.
			    gatt.setCharacteristicNotification(dataCha, true);
			    descriptor = dataCha.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
				deviceName = gatt.getDevice().getName();
				
			}
			
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				final BluetoothGattCharacteristic finalCharacteristic)  {
			
			// Starts and then at once stops foreground state, removing its notification, on every
			// incoming notification.
			startForeground(1, RemindUtil.getStartForegroundNotification(mContext));
				stopForeground(true);
				
			broadcastUpdate(ACTION_DATA_AVAILABLE,finalCharacteristic);
			if(userArchive == null) {
				userArchive = new UserArchiveObj(mContext);
			}
			
			// Receiving data proves the link is alive, so any open reconnect window is closed.
			userArchive.setEndAutoTime(0);
			if(finalCharacteristic != null) {
				if(TX_CHAR_UUID.equals(finalCharacteristic.getUuid())) {
					// The bytes are taken now, as the next notification replaces the characteristic's value.
					final byte[] value = finalCharacteristic.getValue();
					// The handler runs LogicUtil on the looper of the thread that created it, not
					// on the GATT binder thread.
					new Thread() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.obj = value;
							handler.sendMessage(msg);
						}
					}.start();
				} 
				
			}
			
			// Battery notifications are enabled only after the first data notification, once the
			// TX descriptor write has taken place.
			if(!batteryTag) {
				BluetoothGattCharacteristic batteryCha = mBluetoothGatt.getService(BATTERY_SERVICE).getCharacteristic(BATTERY_LEVEL);
				gatt.setCharacteristicNotification(batteryCha, true);
				
				descriptor = batteryCha.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
				batteryTag = true;
			}
			
		}

	};
	
	/**
	 * Created when the class is initialized, so it uses that thread's looper.
	 */
	static Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogicUtil.businessValue(mContext, (byte[]) msg.obj);
			return false;
		}
	});
	
	public static ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Works only for an in-process bind, because the cast relies on receiving the local
			// Binder object.
			mService = ((MDService.LocalBinder) service).getService();

			if (mIntent != null) {
				mService.initialize(userMac);
			} else {
				if(userArchive == null) {
					userArchive = new UserArchiveObj(mContext);
				}
				String macString = userArchive.getMAC();
				mService.initialize(macString);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mService = null;
		}
	};


	/**
	 * Lists the four actions this service broadcasts to receivers; ACTION_SET_CHARACTERISTIC is
	 * not among them.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_DATA_AVAILABLE);
		intentFilter.addAction(ACTION_BATTERY_AVAILABLE);
		intentFilter.addAction(ACTION_CONNECTED_ERROR);
		
		return intentFilter;
	}
	

}
