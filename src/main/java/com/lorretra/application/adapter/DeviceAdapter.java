/*
 * Shows a list of Bluetooth devices, one row per DeviceBean, with name, address and a selection
 * checkbox. New devices enter through addData, which skips any whose address is already listed and
 * then redraws the list. Each row's holder finds its views in initView and fills them in
 * refreshView, so refreshView relies on initView having run first.
 */
package com.lorretra.application.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretra.applib.base.BaseAdapter;
import com.lorretra.applib.base.BaseHolder;
import com.lorretra.application.R;
import com.lorretra.application.bean.DeviceBean;

import java.util.List;

public class DeviceAdapter extends BaseAdapter<DeviceBean> {
    private Context mContext;

    public DeviceAdapter( Context context, List<DeviceBean> datas) {
        super(datas);
        mContext = context;
    }
    @Override
    protected BaseHolder getHolder() {
        return new DeviceHolder();
    }
    /**
     * Compares the address of the new bean with that of each listed bean, so every bean must carry
     * a non-null device. A second scan result for an address already in the list leaves the list
     * and its order unchanged and triggers no redraw.
     */
    @Override
    public void addData(DeviceBean data) {
        boolean isRepeat = false;
        for (DeviceBean sdata:getData()){
            if(sdata.getDevice().getAddress().equals(data.getDevice().getAddress())){
                return;
            }
        }
        if(!isRepeat){
            getData().add(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public List<DeviceBean> getData() {
        return super.getData();
    }

    private class DeviceHolder extends BaseHolder<DeviceBean>{
        TextView tv;
        TextView mac;
        CheckBox cb;
        @Override
        protected void refreshView(DeviceBean data) {
            String name = data.getDevice().getName();
            String mac = data.getDevice().getAddress();
            // A device that reports a null or empty name is shown as "UNKNOWN DEVICE".
            if(name == null || name.equals(""))name = "UNKNOWN DEVICE";
            tv.setText(name);
            this.mac.setText(mac);
            // The checkbox is hidden with GONE, not just left unchecked, when the device is not
            // selected.
            cb.setVisibility(data.isSelect()?View.VISIBLE:View.GONE);
            cb.setChecked(data.isSelect());
        }
        @Override
        protected View initView() {
            View view = View.inflate(mContext,R.layout.item_device,null);
            tv = (TextView) view.findViewById(R.id.item_tv_name);
            mac = (TextView) view.findViewById(R.id.item_tv_mac);
            cb = (CheckBox) view.findViewById(R.id.item_select);
            return view;
        }
    }
}
