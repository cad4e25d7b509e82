/*
 * Lists scanned Bluetooth devices for a list view. The constructor copies the map's values into a
 * list. Count, item lookup and row building all index that list by position, and each row shows
 * the device name beside one fixed status string from resources.
 */
package tw.com.telnorio.gloryknit.plusmd.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.telnorio.gloryknit.plusmd.R;

public class BLEDeviceScanAdapter extends BaseAdapter{

    private Context mContext;
    private List<BluetoothDevice> values;

    public BLEDeviceScanAdapter(Context context,HashMap<String, BluetoothDevice> deviceMap){
        this.mContext = context;

        // Row order follows HashMap value iteration, which is unspecified, and later changes to
        // the map do not reach this list.
        values = new ArrayList<>(deviceMap.values());

    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id names a row slot, not a particular device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ble_device_scan, null);

        ViewHolder holder = new ViewHolder();
        holder.title = (TextView)view.findViewById(R.id.item_title);
        holder.state = (TextView)view.findViewById(R.id.item_state);

        BluetoothDevice device = values.get(position);

        holder.title.setText(device.getName());

        // Every row gets the same status text, whatever the device's real connection state.
        holder.state.setText(mContext.getResources().getString(R.string.un_conn));

        return view;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView state;
    }
}
