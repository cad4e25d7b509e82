/*
 * When it receives a broadcast with MDService.ACTION_SET_CHARACTERISTIC, it calls closeGWarning on
 * the static MDService.mService, and does nothing if that is null.
 */
package tw.com.telnorio.gloryknit.plusmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.telnorio.gloryknit.plusmd.service.MDService;

public class BleServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MDService.ACTION_SET_CHARACTERISTIC)) {
            if (MDService.mService != null) {
                MDService.mService.closeGWarning();
            }
        }
    }
}
