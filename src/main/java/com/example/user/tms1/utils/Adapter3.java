/*
 * Fills one R.layout.item3 row per trajectory point from that point's HashMap, using the context
 * and listData fields inherited from Adapter4.
 */
package com.example.user.tms1.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView适配器，按R.layout.item3显示每个轨迹点的时间和地址
 */
public class Adapter3 extends Adapter4 {

    public Adapter3(Context context, ArrayList<HashMap<String, Object>> listData) {
        super(context, listData);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call without reading convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.item3, null);

        TextView line1 = view.findViewById(R.id.line1);
        // The values under "taskTime" and "trajectoryAddress" must be Strings for these casts to
        // succeed.
        line1.setText((String)(listData.get(position).get("taskTime")));

        TextView line2 = view.findViewById(R.id.line2);
        line2.setText((String)(listData.get(position).get("trajectoryAddress")));

        return view;
    }
}
