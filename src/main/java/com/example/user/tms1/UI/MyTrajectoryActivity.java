/*
 * Shows a list of trajectory records, each a time and an address, fetched from the server for the
 * current driver. onCreate wires the back controls and calls LoadData, whose worker thread posts a
 * JSON request built from aClass values and keeps the raw reply in Str_task. Message_Task then
 * sends mHandler message 1 or 2 depending on the reply's flag. mHandler runs on the main thread:
 * message 1 shows a failure toast, and message 2 calls JsonArray_Task, which parses Str_task into
 * listData and sets an Adapter3 on the ListView. Str_task is assigned before the message is sent,
 * which matters because the main thread reads it afterwards.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter3;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTrajectoryActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView list;
    Adapter3 listItemAdapter;


    public AccessClass aClass = new AccessClass(MyTrajectoryActivity.this);
    private Handler handler = null;
    /**
     * Rows built from the reply, one map per dataList entry; rows are appended and never cleared,
     * so each JsonArray_Task call adds to any earlier rows.
     */
    ArrayList<HashMap<String,Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * Raw reply text, written on the worker thread in Message_Task and parsed again on the main
     * thread by JsonArray_Task.
     */
    private String Str_task;
    private String upUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytrajectory_activity);

        list = findViewById(R.id.list);
        handler = new Handler();
        init();
        LoadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_Back) {
            finish();
        }
    }

    private void LoadData() {
        // The network call runs off the main thread, and its outcome comes back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //轨迹数据
                Message_Task();

            }
        }).start();
    }

    //获取轨迹数据
    private void Message_Task() {
        String StrNam = aClass.getUserName();
        String StrAccount = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();
        String StrDriverId = aClass.getDriverId();

        // Driver id and user name are joined with no separator, e.g. "7" and "abc" give "7abc".
        upUser = StrDriverId + StrNam;

        // JSONObject.quote wraps each value in quotes and escapes quote and backslash characters,
        // so the hand-built body stays valid JSON.
        String json1 = "{\"upUser\":"+JSONObject.quote(upUser)+",\"guid\":"+JSONObject.quote(StrGuid)+",\"mobile\":"+JSONObject.quote(StrAccount)+"}";

        Str_task = OkhttpUtils.okHttp_postFromParameters("tranapp/loca",json1);

        try {
            JSONObject jsonObject = new JSONObject(Str_task);
            String falg = jsonObject.optString("flag");
            // Only flag "0" counts as failure; any other value, including a missing flag
            // (optString gives ""), takes the list path, while a reply that is not a JSON object
            // takes the toast path.
            if (falg.equals("0")){
                mHandler.sendEmptyMessage(1);
            }else {
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(1);
            e.printStackTrace();
        }

    }

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper and its
     * messages may touch the views.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(MyTrajectoryActivity.this,"获取轨迹失败",Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    JsonArray_Task();
                    break;
            }

        }
    };

    //获取轨迹列表JsonArray内部数据信息
    private void JsonArray_Task() {
        try {

            JSONObject jsonObject =new JSONObject(Str_task);
            // If dataList is absent this throws; the exception is only logged and the adapter
            // below is still set with whatever listData holds.
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");

            if (jsonArray.length() != 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String taskTime = jsonObject1.optString("tsDate");
                    String trajectoryAddress = jsonObject1.optString("address");

                    //数据添加列表
                    HashMap<String,Object> map = new HashMap<String,Object>();

                    // Absent fields become empty strings through optString, so every row has both
                    // keys.
                    map.put("taskTime",taskTime);
                    map.put("trajectoryAddress",trajectoryAddress);

                    listData.add(map);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so the list always gets an adapter, possibly an empty
        // one.
        listItemAdapter = new Adapter3(MyTrajectoryActivity.this, listData);
        list.setAdapter(listItemAdapter);

    }


    private void init() {
        ActionBar actionBar = getSupportActionBar();
        // btn_Back and the action bar's up arrow both just finish the activity.
        findViewById(R.id.btn_Back).setOnClickListener(this);

        if (actionBar != null) {
            // 给左上角图标的左边加上一个返回的图标
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
