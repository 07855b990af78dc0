/*
 * Shows the current driver's car-entry task. A worker thread posts the account and guid to the
 * carEntrance endpoint and stores the reply in Str_entry. It then posts runnableUi to handler,
 * which parses the reply on the main thread. When the reply's flag is not "0", ten text views are
 * filled from entity and the goods-car list is built. The commodity button opens
 * CarCommodityActivity, which requests the same endpoint itself; the back and up buttons finish.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter4;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarEntryAcitivity extends AppCompatActivity implements View.OnClickListener{

    public AccessClass aClass = new AccessClass(this);
    /**
     * Created on the main thread in onCreate, so runnableUi posted through it runs on the main
     * thread.
     */
    private Handler handler = null;
    private ListView list;

    Adapter4 listItemAdapter;
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private String Str_entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_entry_layout);
        // The handler must exist before LoadData starts the worker thread that posts to it.
        handler = new Handler();
        init();
        LoadData();
    }


    @Override
    public void onClick(View v) {
        // Separate checks per id; only these two buttons are registered with this listener in
        // init.
        if (v.getId() == R.id.btn_commodity) {
            Intent intent = new Intent(this, CarCommodityActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.btn_Back) {
            this.finish();
        }

    }

    private void init(){
        list = findViewById(R.id.list);
        findViewById(R.id.btn_commodity).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void LoadData() {

        new Thread (new Runnable(){
            @Override
            public void run() {
                Message_Entry();
                // Posted only after Message_Entry returns, so Str_entry already holds the reply
                // when runnableUi parses it.
                handler.post(runnableUi);
            }
        }).start();

    }
    private void Message_Entry() {
        String StrAccount = aClass.getUserAccount();
        String StrGuid=aClass.getGuid();
        String textJSON = "{" + "\"driverTelphone\":\"" + StrAccount +"\""+"," +"\"guid\":\""+StrGuid+"\""+","+ "\"mobile\":\"" + StrAccount +"\"" +"}";
        // The reply is stored unparsed; runnableUi and RenovateView each parse it again.
        Str_entry=OkhttpUtils.okHttp_postFromParameters("visualBoardZC/carEntrance",textJSON);
    }

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            JSONObject jsonObject2 = null;
            try {
                jsonObject2 = new JSONObject(Str_entry);
                // A reply without a flag reads as "" and is shown; only an explicit "0" shows
                // nothing.
                if ((jsonObject2.optString("flag").equals("0")) == false) {
                    RenovateView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    private void RenovateView (){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(Str_entry);
            // All entity fields are read before any view is touched, so one missing key throws and
            // leaves every text view and the list unchanged.
            String  CarName = jsonObject.getJSONObject("entity").getString("carName");
            String  DriverName = jsonObject.getJSONObject("entity").getString("driverName");
            String  EnterPlantRewuireDate = jsonObject.getJSONObject("entity").getString("enterPlantRequireDate");
            String  StorageName = jsonObject.getJSONObject("entity").getString("storageName");
            String  StorageAddress = jsonObject.getJSONObject("entity").getString("address");
            String  TruckLaneNo = jsonObject.getJSONObject("entity").getString("truckLaneNo");
            String  VehicleLaneNo = jsonObject.getJSONObject("entity").getString("vehicleLaneNo");
            String  CarQuantity = jsonObject.getJSONObject("entity").getString("carQuantity");
            String  Telphone = jsonObject.getJSONObject("entity").getString("telphone");
            String  Matters = jsonObject.getJSONObject("entity").getString("matters");
            JSONArray goodCarListtemp = jsonObject.getJSONObject("entity").getJSONArray("goodCarList");

            // Nine values get a fixed label prefix; Matters is shown below without one.
            CarName=   "板车号："+CarName;
            DriverName= "司机姓名："+DriverName;
            EnterPlantRewuireDate= "要求进场时间："+EnterPlantRewuireDate;
            StorageName="装运任务库区："+StorageName;
            StorageAddress="库区地址："+StorageAddress;
            TruckLaneNo="板车道："+TruckLaneNo;
            VehicleLaneNo="商品车道："+VehicleLaneNo;
            CarQuantity="商品车台数："+CarQuantity;
            Telphone="办公室电话："+Telphone;

            TextView carMun=findViewById(R.id.CarNumber);
            carMun.setText(CarName);

            TextView driverName=findViewById(R.id.driverName);
            driverName.setText(DriverName);

            TextView require_entryTime=findViewById(R.id.require_entryTime);
            require_entryTime.setText(EnterPlantRewuireDate);

            TextView shipDepot=findViewById(R.id.ship_task_depot);
            shipDepot.setText(StorageName);

            TextView ship_address=findViewById(R.id.ship_address);
            ship_address.setText(StorageAddress);

            TextView traffic_lane=findViewById(R.id.traffic_lane);
            traffic_lane.setText(TruckLaneNo);

            TextView commodity_lane=findViewById(R.id.commodity_lane);
            commodity_lane.setText(VehicleLaneNo);

            TextView commodity_carNum=findViewById(R.id.commodity_carNum);
            commodity_carNum.setText(CarQuantity);

            TextView office_telephone=findViewById(R.id.office_telephone);
            office_telephone.setText(Telphone);

            TextView neddAttention=findViewById(R.id.neddAttention);
            neddAttention.setText(Matters);


            if (goodCarListtemp.length() == 0) {
                Log.v("111111", "2222222");
            } else {
                // Unlike CarCommodityActivity, these rows carry no ID and use the plain name and
                // VIN.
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

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("taskUser", Str_takeUser);
                    map.put("takeAddress", Str_takeAddress);
                    map.put("dealerName", Str_dealerName);
                    map.put("carTypeName", Str_carTypeName);
                    map.put("carColor", Str_carColor);
                    map.put("takeTelphone", Str_takeTelphone);
                    map.put("vin", Str_vin);
                    listData.add(map);

                }
            }
            // The adapter is set only when every read above succeeded, since it sits inside the
            // try.
            listItemAdapter = new Adapter4(this, listData);
            list.setAdapter(listItemAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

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
}
