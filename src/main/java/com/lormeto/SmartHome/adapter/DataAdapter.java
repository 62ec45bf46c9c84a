/*
 * Binds each device in the list to a text row that shows the name of the device's accessory with
 * AID 0, looked up by UID in AllDeviceList.
 */
package com.lormeto.SmartHome.adapter;

import android.content.Context;
import android.widget.TextView;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.AllDeviceList;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.lormeto.SmartHome.R;

public class DataAdapter extends ListBaseAdapter<SmartDevBase> {

    public DataAdapter(Context context) {
        super(context);
    }
    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // The name is read straight from the lookup result, so every device UID needs an AID 0
        // accessory in AllDeviceList.
        Accessory accessory = AllDeviceList.getAccByUIDAID(mDataList.get(position).mstrUid, 0);
        TextView info_text = (TextView) holder.getView(R.id.info_text);
        info_text.setText(accessory.getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.sample_item_text;
    }
}
