/*
 * Fills one R.layout.item5 row per list entry from its HashMap, using the inherited context and
 * listData; the values under "vin", "takeTelphone" and "ID" must be Strings.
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
 * ListView适配器，按R.layout.item5显示待领取钥匙的序号、vin和扫描时间
 */
public class Adapter5 extends Adapter4 {

    public Adapter5(Context context, ArrayList<HashMap<String, Object>> listData) {
        super(context, listData);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not read.
        View view = LayoutInflater.from(context).inflate(R.layout.item5, null);

        TextView line1 = view.findViewById(R.id.line1);
        line1.setText((String)(listData.get(position).get("vin")));

        TextView line2 = view.findViewById(R.id.line2);
        line2.setText((String)(listData.get(position).get("takeTelphone")));

        TextView ID = view.findViewById(R.id.selected);
        // The entry's "ID" value is shown in the view whose id is R.id.selected.
        ID.setText((String)(listData.get(position).get("ID")));

        return view;
    }
}
