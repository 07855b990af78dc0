/*
 * Fills one R.layout.item2 row per list entry from that entry's HashMap, using the context and
 * listData fields inherited from Adapter4.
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
 * ListView适配器，按R.layout.item2显示任务明细的每一辆车
 */
public class Adapter2 extends Adapter4 {

    public Adapter2(Context context, ArrayList<HashMap<String, Object>> listData) {
        super(context, listData);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not read; with a null
        // parent, the layout's root parameters are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item2, null);

        TextView line1 = view.findViewById(R.id.line1);
        // The values under "task_vin", "task_takeAddress" and "task_takeName" must be Strings, or
        // the cast throws.
        line1.setText((String)(listData.get(position).get("task_vin")));

        TextView line2 = view.findViewById(R.id.line2);
        line2.setText((String)(listData.get(position).get("task_takeAddress")));

        TextView line3 = view.findViewById(R.id.line3);
        line3.setText((String)(listData.get(position).get("task_takeName")));

        return view;
    }
}
