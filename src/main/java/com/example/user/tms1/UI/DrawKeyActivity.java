/*
 * Shows the key handover waiting for the current user and lets them confirm pickup. LoadData runs
 * the blocking request on a worker thread that stores the raw reply in Str_DrawKey. It then posts
 * runnableUi, which parses the reply on the UI thread and, unless the flag is "0", calls FreshView
 * to fill the header fields and the VIN list. FreshView also builds sendVin. Confirming in the
 * dialog sends sendVin on another thread, and mHandler reports the outcome. On success the screen
 * restarts itself so the data reloads.
 */
package com.example.user.tms1.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter5;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawKeyActivity extends AppCompatActivity implements View.OnClickListener {
    /*
    * 1.组织数据及请求
    * 2.解析请求后数据，并更新界面
    * 3.处理请求后App操作
    * */
    private ListView list;
    private BottomNavigationView mNavigationView;
    public AccessClass aClass = new AccessClass(this);
    /**
     * Raw reply text, written on the worker thread in Message_DrawKey and read on the UI thread.
     * It is only read after handler.post, which is called once the request has returned.
     */
    private String Str_DrawKey;
    /**
     * Created in onCreate on the main thread, so posted runnables run where views may be touched.
     * It must exist before LoadData starts the thread that posts to it.
     */
    private Handler handler = null;
    /**
     * Comma-separated VINs submitted on confirmation. It starts empty and is filled only by
     * FreshView.
     */
    String sendVin = "";
    Adapter5 listItemAdapter;
    /**
     * One map per list row, with the keys "vin", "takeTelphone" and "ID", handed to Adapter5.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_key_view);
        list = findViewById(R.id.list_drawKey);
        handler = new Handler();
        init();
        LoadData();
    }

    @Override
    public void onClick(View v) {
        // Confirm opens a dialog before anything is sent, while cancel and back both just close
        // the screen.
        if (v.getId() == R.id.btn_entry) {
            ListItemClick_enter();

        }
        if (v.getId() == R.id.btn_cancel) {
            ListItemClick_cancel();
        }
        if (v.getId() == R.id.btn_Back) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        // The up arrow shown here is handled in onOptionsItemSelected as android.R.id.home, which
        // finishes the screen.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void LoadData() {// 加载待领取钥匙数据
        // The request blocks, so it runs off the main thread. The post happens only after
        // Message_DrawKey returns, so runnableUi always sees the stored reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_DrawKey();// 请求钥匙信息
                handler.post(runnableUi);//解析请求
            }
        }).start();
    }

    // 构建Runnable对象，在runnable中更新界面
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            try {
                // If the reply is not valid JSON, the exception is printed and nothing is filled
                // in. A missing flag gives "" from optString, which is not "0", so FreshView still
                // runs.
                JSONObject jsonObject2 = new JSONObject(Str_DrawKey);
                if (!jsonObject2.optString("flag").equals("0")) {
                    FreshView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    private void FreshView() {
        try {
            JSONObject jsonObject = new JSONObject(Str_DrawKey);
            // getString and getJSONObject throw JSONException when "entity" or a key is missing.
            // Control then jumps to the catch, which disables the confirm button, and the adapter
            // is still set below.
            String CarName = jsonObject.getJSONObject("entity").getString("carName");
            String DriverName = jsonObject.getJSONObject("entity").getString("driverName");
            String EnterPlantRewuireDate = jsonObject.getJSONObject("entity").getString("handoverDate");
            String StorageName = jsonObject.getJSONObject("entity").getString("storageName");
            String outUser = jsonObject.getJSONObject("entity").getString("outUser");
            JSONArray jsonArray = jsonObject.getJSONObject("entity").getJSONArray("vins");
            StorageName = "库区：" + StorageName;
            DriverName = "司机：" + DriverName;
            CarName = "板车号：" + CarName;
            outUser = "交接人：" + outUser;
            EnterPlantRewuireDate = "时间：" + EnterPlantRewuireDate;
            TextView CarNumber = findViewById(R.id.key_CarNumber);
            CarNumber.setText(CarName);
            TextView driverName = findViewById(R.id.key_driverName);
            driverName.setText(DriverName);
            TextView require_entryTime = findViewById(R.id.key_drawTime);
            require_entryTime.setText(EnterPlantRewuireDate);
            TextView shipDepot = findViewById(R.id.key_depot);
            shipDepot.setText(StorageName);
            TextView traffic_lane = findViewById(R.id.key_connectUser);
            traffic_lane.setText(outUser);
            // With no VINs the confirm button is disabled, so an empty sendVin cannot be
            // submitted.
            if (jsonArray.length() == 0) {
                this.findViewById(R.id.btn_entry).setEnabled(false);
                Log.v("返回结构为空","返回结构为空");
            } else {

                for (int i = 0; i < jsonArray.length(); i++) {
                    this.findViewById(R.id.btn_entry).setEnabled(true);
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String vin = jsonObject1.optString("vin");
                    String scanDate = jsonObject1.optString("outScanDate");
                    // One-based row number: the third element, i = 2, gives "3".
                    String ID = Integer.toString(i + 1);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // 拼接以逗号分隔的vin列表，用于确认领取时提交
                    if (!sendVin.equals(vin)) {
                        if (!sendVin.equals("")) {
                            sendVin = sendVin + "," + vin;
                        } else {
                            sendVin = sendVin + vin;
                        }
                    }
                    String Str_vin = "vin：" + vin;
                    String Str_time_draw = "扫描时间：" + scanDate;
                    map.put("vin", Str_vin);
                    // The scan time text is stored under the key "takeTelphone".
                    map.put("takeTelphone", Str_time_draw);
                    map.put("ID", ID);
                    listData.add(map);

                }
            }
        } catch (JSONException e) {
            this.findViewById(R.id.btn_entry).setEnabled(false);
            e.printStackTrace();
        }

        // This runs after the try/catch, so the list gets an adapter even when parsing failed
        // partway, showing whatever rows were added.
        listItemAdapter = new Adapter5(DrawKeyActivity.this, listData);
        list.setAdapter(listItemAdapter);

    }

    private void Message_DrawKey() {
        String StrAccount = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();
        // The body has the form {"guid":"…","mobile":"…"}, with both values taken from
        // AccessClass.
        String json1 = "{\"guid\":" + "\"" + StrGuid + "\",\"mobile\":" + "\"" + StrAccount + "\"}";
        // A blocking network call, so it is only called from the worker thread in LoadData.
        Str_DrawKey = OkhttpUtils.okHttp_postFromParameters("keyManager/getKey", json1);//okhttp工具包传递参数

    }

    private void ListItemClick_enter() {
        /*
         * 按钮响应事件
         * */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否领取钥匙").setIcon(R.mipmap.ic_launcher)
                .setMessage("点击  确定  后即视为钥匙已领取")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The submit request blocks, so it runs on its own thread. Its result
                        // comes back through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                enterDrawKye();
                            }
                        }).start();
                    }
                })
                .setNegativeButton("取消", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private void ListItemClick_cancel() {
        /*
         * 按钮响应事件
         * */
        finish();
    }

    private void enterDrawKye() {

        String StrAccount = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();
        // Same fields as the load request plus "vin", which carries the comma list built in
        // FreshView.
        String json1 = "{\"guid\":" + "\"" + StrGuid + "\"" + ",\"mobile\":" + "\"" + StrAccount + "\""
                + ",\"vin\":" + "\"" + sendVin + "\"" + "}";
        String s1 = OkhttpUtils.okHttp_postFromParameters("keyManager/ok", json1);//okhttp工具包传递参数
        try {
            JSONObject jsonObject = new JSONObject(s1);
            // Any flag other than "0", including a missing one, counts as success (message 1). A
            // flag of "0" or a reply that is not JSON sends message 2.
            if (!jsonObject.optString("flag").equals("0")) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }

    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the UI
     * thread. This lets the worker thread trigger toasts and view changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Static field of OkhttpUtils, read when the message is handled. Its text is the toast
            // shown on failure.
            String StrERROR = OkhttpUtils.StrERROR;
            switch (message.what) {
                case 1:
                    //子线程处理完成后，通过Handler通知主线程刷新界面
                    ViewReLoad();
                    Toast.makeText(DrawKeyActivity.this, "您确认领取钥匙完成", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    //请求失败时显示错误信息
                    Toast.makeText(DrawKeyActivity.this, StrERROR, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Finishing and starting a fresh instance reruns onCreate and LoadData. Because listData and
     * sendVin are instance fields, they start empty again instead of getting rows appended.
     */
    private void ViewReLoad() {
        finish();
        Intent intent = new Intent(this, DrawKeyActivity.class);
        startActivity(intent);
    }
}
