/*
 * Lists the goods cars for the current driver. onCreate wires the back and up navigation, then a
 * worker thread posts the account and guid to the carEntrance endpoint. When the reply's flag is
 * not "0", the raw reply is kept in Str_entry and message 1 is sent to mHandler. The main thread
 * then turns entity.goodCarList into Adapter4 rows. Str_entry is written on the worker thread
 * before the message is sent, and it is read only from handleMessage.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter4;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCommodityActivity extends AppCompatActivity {
    private ListView list;
    Adapter4 listItemAdapter;
    private Handler handler = null;
    /**
     * Account and guid for the request come from AccessClass, built with this activity as its
     * context.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Rows accumulate here and are never cleared; they are filled once per onCreate.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private String Str_entry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_commodity_activity);
        list = findViewById(R.id.list);
        handler = new Handler();
        init();
        LoadData();
    }
    private void init(){
        final ActionBar actionBar = getSupportActionBar();
        Button back=findViewById(R.id.btn_Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseView();
            }
        });
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void CloseView(){
        this.finish();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }
    private void LoadData() {

        // The request and JSON check run off the main thread; the list is updated only through
        // mHandler.
        new Thread (new Runnable(){
            @Override
            public void run() {
                Message_Entry();
            }
        }).start();

    }

    private void Message_Entry() {
        String StrAccount = aClass.getUserAccount();
        String StrGuid=aClass.getGuid();
        // The account is sent twice, as driverTelphone and as mobile; with account A and guid g
        // the body is {"driverTelphone":"A","guid":"g","mobile":"A"}.
        String textJSON = "{" + "\"driverTelphone\":\"" + StrAccount +"\""+"," +"\"guid\":\""+StrGuid+"\""+","+ "\"mobile\":\"" + StrAccount +"\"" +"}";
        String temp = OkhttpUtils.okHttp_postFromParameters("visualBoardZC/carEntrance", textJSON);
        Str_entry=temp;

        //通过handler通知主线程刷新界面
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(temp);
            // optString gives "" when flag is absent, so a reply without a flag still counts as
            // having data; a non-JSON reply throws, and the list is left without an adapter.
            if (!(jsonObject.optString("flag").equals("0"))) {//判断当前用户是否有推送数据
                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    //将得到推送消息的处理放在Handler中
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; mHandler was created on the main thread during
            // construction, so RenovateView runs there.
            switch (msg.what) {
                case 1://表示获取待完成推送消息
                    RenovateView();
                    break;
            }
        }
    };

    private void RenovateView(){

        JSONObject jsonObject = null;
        try {
            // A missing entity or goodCarList throws JSONException; the adapter is still set
            // below, with whatever rows were added.
            jsonObject = new JSONObject(Str_entry);
            JSONArray goodCarListtemp = jsonObject.getJSONObject("entity").getJSONArray("goodCarList");
            // An empty car list only logs and produces an adapter with no rows.
            if (goodCarListtemp.length() == 0) {
                Log.v("111111", "2222222");
            } else {
                for (int i = 0; i < goodCarListtemp.length(); i++) {//再次解析数据
                    JSONObject jsonObject3 = goodCarListtemp.getJSONObject(i);
                    //下面的要和列表进行关联
                    String Str_takeUser = jsonObject3.optString("takeUser");
                    String Str_takeAddress = jsonObject3.optString("takeAddress");
                    String Str_dealerName = jsonObject3.optString("dealerName");
                    String Str_carTypeName = jsonObject3.optString("carTypeName");
                    String Str_carColor = jsonObject3.optString("carColor");
                    String Str_takeTelphone = jsonObject3.optString("takeTelphone");
                    String Str_vin = jsonObject3.optString("vin");
                    // Row numbers are 1-based: the third car gets "3".
                    String Str_ID = Integer.toString(i + 1);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The vin cell joins VIN, type and colour with two spaces, e.g. "V1  SUV
                        // red", and "taskUser" holds the name followed by the phone.
                        String Str_vin_ct_cc=Str_vin + "  " + Str_carTypeName + "  " + Str_carColor;
                        String Str_na_te=Str_takeUser + "  " + Str_takeTelphone;
                        map.put("taskUser", Str_na_te);
                        map.put("takeAddress", Str_takeAddress);
                        map.put("dealerName", Str_dealerName);
                        map.put("carTypeName", Str_carTypeName);
                        map.put("carColor", Str_carColor);
                        map.put("takeTelphone", Str_takeTelphone);
                        map.put("vin", Str_vin_ct_cc);
                        map.put("ID", Str_ID);
                        listData.add(map);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listItemAdapter = new Adapter4(this, listData);
        list.setAdapter(listItemAdapter);
    }


}
