/*
 * Feeds a ListView from a list of maps, filling each item4 row with the map's "vin", "dealerName",
 * "takeAddress", "taskUser" and "ID" strings.
 */
package com.example.user.tms1.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView适配器，按R.layout.item4显示每行数据
 */
public class Adapter4 extends BaseAdapter{
    Context context;
    /**
     * Kept by reference, so changes to the caller's list appear after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, Object>> listData;
    public HashMap<Integer,Boolean> state = new HashMap<>();

    public Adapter4(Context context, ArrayList<HashMap<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when rows are inserted or removed.
        return position;
    }

    /**
     * A new row is inflated on every call and convertView is not reused.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //加载R.layout.item4，在这里修改其中TextView上的内容
        View view = LayoutInflater.from(context).inflate(R.layout.item4, null);

        TextView line1 = view.findViewById(R.id.line1);
        // Each value is cast to String; a missing key gives null, which TextView shows as empty,
        // while a non-String value throws ClassCastException.
        line1.setText((String)(listData.get(position).get("vin")));

        TextView line2 = view.findViewById(R.id.line2);
        line2.setText((String)(listData.get(position).get("dealerName")));

        TextView line3 = view.findViewById(R.id.line3);
        line3.setText((String)(listData.get(position).get("takeAddress")));

        TextView line4 = view.findViewById(R.id.line4);
        line4.setText((String)(listData.get(position).get("taskUser")));

        TextView ID = view.findViewById(R.id.selected);
        // The "ID" value is shown in the view whose id is selected.
        ID.setText((String)(listData.get(position).get("ID")));

        return view;
    }
}
