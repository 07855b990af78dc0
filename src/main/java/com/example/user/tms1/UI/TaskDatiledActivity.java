/*
 * Shows the vehicles of one dispatch task, fetched from the server by the task number held in
 * aClass. LoadData's worker thread calls Message_Task, which posts the request, keeps the reply in
 * Str_task and sends mHandler message 1 for a failure toast when the flag is "0" or the reply does
 * not parse. The same thread then posts runnableUi to handler, and on the main thread it checks
 * the flag again and, when it is not "0", has JsonArray_Task turn dataList into listData rows for
 * an Adapter2. Posting runnableUi only after Message_Task returns is what ensures Str_task is set
 * before it is read.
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
import com.example.user.tms1.utils.Adapter2;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDatiledActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView list;
    Adapter2 listItemAdapter;


    public AccessClass aClass = new AccessClass(TaskDatiledActivity.this);
    private Handler handler = null;
    /**
     * One row map per dataList entry; rows are appended and never cleared.
     */
    ArrayList<HashMap<String,Object>> listData = new ArrayList<HashMap<String, Object>>();
    private String Str_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_datiled);

        list = findViewById(R.id.list);
        // Created on the main thread, so runnableUi posted to it runs there and may set the
        // adapter.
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                //任务详情数据
                Message_Task();
                // Posted after Message_Task returns, so the reply is already in Str_task when
                // runnableUi reads it.
                handler.post(runnableUi);
            }
        }).start();
    }

    Runnable runnableUi=new  Runnable(){
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(Str_task);
                String falg = jsonObject.optString("flag");
                // Same rule as in Message_Task: only "0" is failure, so a missing flag ("" from
                // optString) still tries to build the list; on a reply that does not parse, both
                // the toast from Message_Task and this catch fire.
                if (!falg.equals("0")){
                    JsonArray_Task();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    //获取任务详情数据
    private void Message_Task() {
        String taskNo = aClass.getTaskNo();
        String StrAccount = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();

        // dispatchNo carries the task number; JSONObject.quote quotes and escapes each value so
        // the hand-built body stays valid JSON.
        String json1 = "{\"dispatchNo\":"+JSONObject.quote(taskNo)+",\"guid\":"+JSONObject.quote(StrGuid)+",\"mobile\":"+JSONObject.quote(StrAccount)+"}";

        Str_task = OkhttpUtils.okHttp_postFromParameters("dispatch/disDetil",json1);

        try {
            JSONObject jsonObject = new JSONObject(Str_task);
            String falg = jsonObject.optString("flag");
            if (falg.equals("0")){
                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(1);
            e.printStackTrace();
        }

    }

    /**
     * Only message 1 is handled, showing the failure toast; built on the main thread, so it may
     * show UI.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(TaskDatiledActivity.this,"获取任务详情失败",Toast.LENGTH_LONG).show();
                    break;

            }

        }
    };

    //获取任务列表JsonArray内部数据信息
    private void JsonArray_Task() {
        try {

            JSONObject jsonObject =new JSONObject(Str_task);
            // A missing dataList throws here; the exception is only logged and the adapter is
            // still set with the rows gathered so far.
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");

            if (jsonArray.length() != 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    String vin = jsonObject1.optString("vin");
                    String carTypeName = jsonObject1.optString("carTypeName");
                    String takeAddress = jsonObject1.optString("takeAddress");
                    String takeName = jsonObject1.optString("takeUser");
                    String takeTelphone = jsonObject1.optString("takeTelphone");

                    //数据添加列表
                    HashMap<String,Object> map = new HashMap<String,Object>();

                    // Two fields share each text slot with four spaces between, e.g. "V1" and
                    // "Sedan" give "V1    Sedan"; a missing field adds an empty string.
                    String Str_vin_type = vin + "    " +carTypeName;
                    String Str_Nam_tel = takeName + "    " + takeTelphone;

                    // Each row gets these three keys, and listData is then handed to Adapter2.
                    map.put("task_vin",Str_vin_type);
                    map.put("task_takeAddress",takeAddress);
                    map.put("task_takeName",Str_Nam_tel);

                    listData.add(map);
                }
            }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        listItemAdapter = new Adapter2(TaskDatiledActivity.this, listData);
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
