/*
 * Adapts a list of task maps to rows of the item layout, each showing nine task fields, a checkbox
 * and a detail button. Checkbox ticks are recorded in the public state map keyed by row position,
 * so a selection is restored each time getView rebuilds the row. Detail-button clicks go to a
 * single MyClickListener supplied by the caller, which gets the row position back through the
 * button's tag.
 */
package com.example.user.tms1.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckboxAdapter extends BaseAdapter {
    public static int Btn_cld = 0;
    Context context;
    ArrayList<HashMap<String, Object>> listData;
    /**
     * Holds true only for ticked positions, and unticked ones are removed, so state.size() is the
     * number of ticked rows and an unticked row looks up as null.
     */
    public HashMap<Integer,Boolean> state = new HashMap<>();
    private MyClickListener mListener;
    /**
     * Reassigned on every getView call, so it refers to the detail button of the most recently
     * built row.
     */
    public Button datile_btn;

    public CheckboxAdapter(Context context, ArrayList<HashMap<String, Object>> listData, MyClickListener listener) {
        this.context = context;
        this.listData = listData;
        mListener = listener;
    }
    /**
     * Subclasses implement myOnClick; onClick unboxes the view's tag as an Integer, so this
     * listener works only on views tagged with their position.
     */
    public static abstract class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            myOnClick((Integer)v.getTag(), v);
        }
        public abstract void myOnClick(int position, View v);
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
        return position;
    }

    /**
     * Builds a fresh row on each call without reusing convertView; the checkbox listener is
     * attached before the saved tick is restored from state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //加载R.layout.item，在这里修改其中TextView上的内容
        View view = LayoutInflater.from(context).inflate(R.layout.item, null);

        TextView taskName = view.findViewById(R.id.task_taskNo);
        taskName.setText((String)(listData.get(position).get("task_taskNo")));

        TextView DisName = view.findViewById(R.id.task_dispatchNo);
        DisName.setText((String)(listData.get(position).get("task_dispatchNo")));

        TextView carNumber = view.findViewById(R.id.task_carName);
        carNumber.setText((String)(listData.get(position).get("task_carName")));

        TextView carName = view.findViewById(R.id.task_driverName);
        carName.setText((String)(listData.get(position).get("task_driverName")));

        TextView GrupcarNumber = view.findViewById(R.id.task_vehicleNum);
        GrupcarNumber.setText((String)(listData.get(position).get("task_vehicleNum")));

        TextView taskAddress = view.findViewById(R.id.task_takeAddress);
        taskAddress.setText((String)(listData.get(position).get("task_takeAddress")));

        TextView endTime = view.findViewById(R.id.task_endToDate);
        endTime.setText((String)(listData.get(position).get("task_endToDate")));

        TextView disTime = view.findViewById(R.id.task_disDate);
        disTime.setText((String)(listData.get(position).get("task_disDate")));

        TextView open = view.findViewById(R.id.task_open);
        open.setText((String)(listData.get(position).get("task_open")));

        CheckBox check = view.findViewById(R.id.selected);
        datile_btn = view.findViewById(R.id.button_TaskDetailed);

        //勾选状态变化时更新state
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticks are tied to positions, not to list items, so reordering or removing
                // listData entries moves ticks onto other rows unless state is cleared. Restoring
                // a tick through setChecked fires this listener, which just puts true again.
                if(isChecked){
                    state.put(position,isChecked);
                    Log.v("选中","选中");
                }else{
                    state.remove(position);
                    Log.v("未选中","未选中");
                }

            }
        });

        //根据state设置对应的check
        check.setChecked((state.get(position) == null ? false : true));

        //*********************添加任务明细按钮******************//
        datile_btn.setTag(position);
        // All rows share the one listener given to the constructor, and the tag set just above
        // tells it which row was clicked.
        datile_btn.setOnClickListener(mListener);

        return view;
    }
}
