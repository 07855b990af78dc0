/*
 * Shows the signed-in driver's dispatch tasks, lets the driver open or close the checked ones, and
 * uploads position fixes while a task is open. onCreate starts a worker thread that fetches the
 * list (Message_Task). It then posts runnableUi to the main thread, where JsonArray_Task fills
 * listData and binds the CheckboxAdapter. Each fix reaches onLocationChanged and is parsed on the
 * main thread by mHandler. A worker thread posts it to tranapp/saveLoca only while AccessClass
 * holds the task-open marker. Worker threads report outcomes as message codes to ReHandler, which
 * shows toasts and, after a successful open or close, restarts the screen through ViewReLoad.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.CheckboxAdapter;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the location listener in GDLocation, so every fix from locationClient comes back
 * through onLocationChanged.
 */
public class MyFunctionActivity extends AppCompatActivity implements AMapLocationListener{
    /**
     * Built at field initialisation with this activity. It holds values read and written through
     * this screen: account, guid, driver id, period and string flags such as the task-open marker
     * and the re-login flag.
     */
    public AccessClass aClass=new AccessClass(this);
    /**
     * Assigned in onCreate, which runs on the main thread, so work posted through it (runnableUi)
     * runs there too.
     */
    private Handler handler = null;
    private boolean firstOpen = true;
    private boolean stopLocatio=true;
    private BottomNavigationView mNavigationView;
    /**
     * Set from each successful fix in mHandler and read by LocationMsg.
     */
    private String province;
    private String  city;
    private String district;
    /**
     * The four *_msg fields name the task that location payloads are tagged with. Message_Task,
     * ListItemClick1 and ListItemClick2 write them from worker threads. Until one of them runs
     * they are null and are concatenated as the text null.
     */
    private String driverName_msg;
    private String dispatchNo_msg;
    private String taskNo_msg ;
    private String carName_msg;
    private Button back;
    private ListView list;
    private String Latitude;//纬度
    private String Longitude;//经度
    private String Addrs;//地址
    /**
     * Result of splitting GDUtils.getLocationStr: index 0 address, 1 longitude, 2 latitude, as
     * read in mHandler.
     */
    private String[] strMsg;
    private String[] strMsg2;
    /**
     * Raw dispatch/task response. Message_Task writes it on a worker thread before posting
     * runnableUi, which parses it on the main thread.
     */
    private String Str_task;
    /**
     * Status label for the row being built, reassigned for every item in JsonArray_Task.
     */
    private String openDis="0";
    CheckboxAdapter listItemAdapter;// 自定义带checkbox的listview适配器
    /**
     * One map per task row, holding both labelled display strings and raw values. Rows are only
     * appended; a fresh list comes from ViewReLoad starting a new instance.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
    /**
     * Created in onCreate. Location starts it, ListItemClick2 stops it and GDLocationClose stops
     * and destroys it; one client serves every task.
     */
    private AMapLocationClient locationClient=null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Driver id and user name joined with no separator, rebuilt on every payload.
     */
    private String upUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_function);
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        list = findViewById(R.id.list);
        // Clears the task-open marker, so no fix is uploaded until JsonArray_Task finds an open
        // task in the freshly loaded list.
        aClass.saveTaskOpen("无");
        handler=new Handler();
        init();
        // The network call runs on a worker thread; the list appears later, when runnableUi runs.
        LoadData();
        // Only configures the client; updates begin when Location() calls startLocation.
        GDLocation();

    }

    /**
     * Runs on the main thread after Message_Task has stored Str_task. A body that does not parse
     * as a JSON object is only logged, leaving listItemAdapter unset and the list empty.
     */
    Runnable runnableUi =new  Runnable() {
        @Override
        public void run() {
            try{
                JSONObject jsonObject = new JSONObject(Str_task);
                String flag =jsonObject.optString("flag");
                // Flag "0" means failure, and Message_Task has already sent code 2 for it; any
                // other value, including a missing flag (optString gives ""), builds the list.
                if(!flag.equals("0")){
                    JsonArray_Task();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    };
    //发送消息的ui处理程序类
    Handler mHandler = new Handler() {
        //2.作用 从消息队列取消息，并解析消息，最后 执行处理信息
        @Override
        public void dispatchMessage(Message msg) {
            // 线程1中 通过消息携带的信息 识别属于的操作
            switch (msg.what) {
                // Code 1 comes only from onLocationChanged, with the fix in msg.obj.
                case 1:
                    try {
                        //定位成功回调信息，设置相关消息
                        AMapLocation loc = (AMapLocation)msg.obj;
                        //从loc中取出经纬度、地址等信息
                        String result = GDUtils.getLocationStr(loc,1);
                        // Needs at least three comma-separated parts. For example, "Road
                        // 1,120.15,30.28" gives Addrs "Road 1", Longitude "120.15" and Latitude
                        // "30.28". Fewer parts throw, and the catch below reports an
                        // empty-position upload.
                        strMsg = result.split(",");
                        Addrs=strMsg[0];
                        Longitude=strMsg[1];
                        Latitude=strMsg[2];
                        province=loc.getProvince();
                        city=loc.getCity();
                        district=loc.getDistrict();
                        Log.e("TS","定位成功");
                        String tit="定位成功:";
                        String atStr = tit+"\n"+Addrs+"\""+
                                "\n"+Longitude+"\""+
                                "\n"+Latitude+"\""+
                                "\n"+province+"\""+
                                "\n"+city+"\""+
                        "\n"+district+"\""
                                ;

                        // The upload blocks on the network, so it runs off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Exact match against the marker string that JsonArray_Task saves
                                // when any row is open. Without it, fixes are only logged.
                                if(aClass.getTaskOpen().equals("存在已开启任务")){
                                    // Tags the fix with whatever task the *_msg fields last held;
                                    // with several open tasks that is the last one written.
                                    String Mag_str = LocationMsg();
                                    String response = OkhttpUtils.okHttp_postFromParameters("tranapp/saveLoca",Mag_str);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String flag =jsonObject.optString("flag");
                                        // Same rule as the other calls: only "0" is failure, so a
                                        // reply with no flag still yields code 5.
                                        if(!flag.equals("0")){

                                            ReHandler.sendEmptyMessage(5);
                                        }else {
                                            ReHandler.sendEmptyMessage(6);
                                        }
                                    }catch (JSONException e){
                                        // A reply that is not JSON counts as a failed upload.
                                        ReHandler.sendEmptyMessage(6);
                                        e.printStackTrace();
                                    }

                                    Log.e("TS", "有进行中任务，回传轨迹");
                                }else {
                                    Log.e("TS","无进行中任务，不回传轨迹");
                                }
                            }
                        }).start();
                    }catch (Exception e){
                        // Sends the task identity with empty position fields. Unlike the normal
                        // path, this upload does not check the task-open marker.
                        ErrorLocation();
                        Toast.makeText(MyFunctionActivity.this,"定位失败",Toast.LENGTH_LONG).show();
                    }
                    break ;
                default:
                    break ;
            }
        }
    };

    //设置Toolbar
    private void init(){
        // The home button enabled here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar !=null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The back button only finishes the activity. Unlike the home button, it leaves the
        // re-login flag unchanged.
        back= findViewById(R.id.btn_Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseView();
            }
        });
    }


    private void LoadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking POST; it must stay off the main thread.
                Message_Task();
                // Posting after Message_Task returns guarantees Str_task is assigned before
                // runnableUi reads it.
                handler.post(runnableUi);
            }
        }).start();
    }
    /**
     * Created with the activity on the main thread. Worker threads send it codes because toasts
     * and ViewReLoad must run there.
     */
    private Handler ReHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Log.e("TS","每隔4秒执行一次");
                    break;
                // Sent by Message_Task on flag "0" or a parse failure.
                case 2:
                    Toast.makeText(MyFunctionActivity.this,"获取任务列表失败",Toast.LENGTH_LONG).show();
                    break;
                // Sent once by ListItemClick1 after its loop, when at least one open succeeded;
                // the reload shows the new state.
                case 3:
                    ViewReLoad();
                    Toast.makeText(MyFunctionActivity.this,"开启任务成功",Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(MyFunctionActivity.this,"开启任务失败",Toast.LENGTH_LONG).show();
                    break;
                // Codes 5 and 6 come from every upload attempt, so each fix produces a toast.
                case 5:
                    Toast.makeText(MyFunctionActivity.this,"地理位置回传成功",Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(MyFunctionActivity.this,"地理位置回传失败",Toast.LENGTH_LONG).show();
                    break;
                // Sent once by ListItemClick2 after its loop, when at least one close succeeded.
                case 7:
                    ViewReLoad();
                    Toast.makeText(MyFunctionActivity.this,"关闭任务成功",Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    Toast.makeText(MyFunctionActivity.this,"关闭任务失败",Toast.LENGTH_LONG).show();
                    break;
                // Sent for each checked row that is already open.
                case 9:
                    Toast.makeText(MyFunctionActivity.this,"任务已开启，请勿重复开启",Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the per-row click passed into CheckboxAdapter; position is the clicked row's index
     * in the adapter.
     */
    private CheckboxAdapter.MyClickListener mListener=new CheckboxAdapter.MyClickListener() {

        String sadadasss;
        String sadadass="123";

        @Override
        public void myOnClick(int position, View v) {
            HashMap<String ,Object> map = (HashMap<String ,Object>) listItemAdapter.getItem(position);
            // Reads the raw dispatch number stored under the key with suffix 1 by JsonArray_Task,
            // not the labelled display text.
            String str_disNO = map.get("task_dispatchNo1").toString();
            // Saved through AccessClass before the detail screen starts.
            aClass.savedTaskNo( str_disNO);//获取调度单号，并将调度单号传递至运单页面
            if (listData.get(position) != null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens TaskDatiledActivity.
                        Task_datiled();
                    }
                }).start();
            }

        }
    };
    private void Task_datiled(){
        Intent intent=new Intent(MyFunctionActivity.this,TaskDatiledActivity.class);
        startActivity(intent);
    }
    private void CloseView(){
        this.finish();
    }
    private void Message_Task(){

        String StrAccount = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();
        // The account value is sent as both driverTelphone and mobile. The JSON is built by string
        // concatenation, so the values are inserted without escaping.
        String json1 = "{\"driverTelphone\":\""+ StrAccount +"\",\"guid\":\""+ StrGuid +"\",\"mobile\":\""+ StrAccount +"\"}";
        String response = OkhttpUtils.okHttp_postFromParameters("dispatch/task",json1);

        // Stored before parsing, so runnableUi sees the response even when the flag is "0".
        Str_task=response;

        try {
            JSONObject jsonObject = new JSONObject(response);
            String flag =jsonObject.optString("flag");
            // Parsing continues after the failure code. A missing dataList then throws, and the
            // catch reports code 2 as well.
            if(flag.equals("0")){
                ReHandler.sendEmptyMessage(2);
            }
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
            if (jsonArray.length()==0 ){
                Log.v("任务为空","任务为空");
            }else {
                // Only on the first load after a login or a reload is tracking restarted for a task
                // the server already reports as open. The flag is reset to "false" afterwards, so
                // later visits skip this block. When several tasks are open, the last one in the
                // list supplies the *_msg fields.
                if(aClass.getUserReLogin().equals("true")){
                    if (jsonArray.length() == 0 ){
                        Log.v("111111","2222222");
                    }else {
                        for (int i=0; i<jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            HashMap<String ,Object> map= new HashMap<String ,Object>();
                            String taskNo = jsonObject1.optString("taskNo");
                            String dispatchNo = jsonObject1.optString("dispatchNo");
                            String carName = jsonObject1.optString("carName");
                            String driverName = jsonObject1.optString("driverName");
                            String vehicleNum = jsonObject1.optString("vehicleNum");
                            String takeAddress = jsonObject1.optString("takeAddress");
                            String endToDate = jsonObject1.optString("endToDate");
                            String disDate = jsonObject1.optString("disDate");
                            String disOpen = jsonObject1.optString("isOpen");
                            // Only an exact "1" restarts tracking here, while JsonArray_Task
                            // treats any value other than "0" as open.
                            if (disOpen.equals("1")){
                                taskNo_msg = taskNo;
                                dispatchNo_msg = dispatchNo;
                                carName_msg = carName;
                                driverName_msg =driverName;
                                Location();
                                Log.v("已开启任务","已开启任务");

                            }
                        }
                    }
                    aClass.saveUserReLogin("false");
                }
            }

        }catch (JSONException e){
            ReHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }

    }
    /**
     * Runs on the main thread from runnableUi. It turns Str_task into row maps and binds the
     * adapter.
     */
    private void JsonArray_Task(){
        try{
            JSONObject jsonObject = new JSONObject(Str_task);
            // A missing dataList throws and is only logged; the adapter is still created below
            // over listData as it stands.
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
            if (jsonArray.length() == 0){
                Log.v("111111","2222222");
            }else {
                for (int i=0; i<jsonArray.length();i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String taskNo = jsonObject1.optString("taskNo");
                    String dispatchNo = jsonObject1.optString("dispatchNo");
                    String carName = jsonObject1.optString("carName");
                    String driverName = jsonObject1.optString("driverName");
                    String vehicleNum = jsonObject1.optString("vehicleNum");
                    String takeAddress = jsonObject1.optString("takeAddress");
                    String endToDate = jsonObject1.optString("endToDate");
                    String disDate = jsonObject1.optString("disDate");
                    String disOpen = jsonObject1.optString("isOpen");
                    HashMap<String ,Object> map = new HashMap<String ,Object>();
                    // task_disOpen holds "0" for a closed row and the task number for an open row.
                    // ListItemClick1 and ListItemClick2 test openness by comparing it with
                    // task_taskNo1. For example, open task T7 stores T7 and matches, while a
                    // closed one stores 0 and does not.
                    String isOpenNo="0";
                    // Only an exact "0" counts as closed; any other value, including a missing
                    // field, counts as open.
                    if(disOpen.equals("0")){
                        openDis="未开启";
                    }else {
                        openDis = "已开启";
                        isOpenNo=taskNo;
                        // Once set, the marker stays for this instance; only onCreate of a new
                        // instance clears it.
                        aClass.saveTaskOpen("存在已开启任务");
                    }
                    stopLocatio=false;

                    // Labelled strings shown in the row; the raw copies below are what the click
                    // handlers read back.
                    String TaskNu = "任务号："+taskNo;
                    String TaskOpen="任务状态："+openDis;
                    String DiaspathNu = "调度单号："+dispatchNo;
                    String CarNumber = "车牌号："+carName;
                    String Driver = "司机："+driverName;
                    String VeNum = "数量："+vehicleNum;
                    String Addres = "收货区域："+takeAddress;
                    String EndTime = "要求到达时间："+endToDate;
                    String TaskTime = "调度时间："+disDate;
                    map.put("task_taskNo",TaskNu);
                    map.put("task_open",TaskOpen);
                    map.put("task_dispatchNo",DiaspathNu);
                    map.put("task_carName",CarNumber);
                    map.put("task_driverName",Driver);
                    map.put("task_vehicleNum",VeNum);
                    map.put("task_takeAddress",Addres);
                    map.put("task_endToDate",EndTime);
                    map.put("task_disDate",TaskTime);

                    map.put("task_taskNo1",taskNo);
                    map.put("task_dispatchNo1",dispatchNo);
                    map.put("task_carName1",carName);
                    map.put("task_driverName1",driverName);
                    map.put("task_vehicleNum1",vehicleNum);
                    map.put("task_takeAddress1",takeAddress);
                    map.put("task_endToDate1",endToDate);
                    map.put("task_disDate1",disDate);
                    map.put("task_disOpen",isOpenNo);

                    // Appended before the adapter exists, so every parsed row is present when the
                    // adapter is bound.
                    listData.add(map);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        //创建CheckboxAdapter（带CheckBox的适配器）
        listItemAdapter = new CheckboxAdapter(this,
                listData,//数据源
                mListener);

        //将适配器绑定到ListView
        list.setAdapter(listItemAdapter);
    }
    /**
     * Opens every selected task that is not yet open, one request per task, on a worker thread. An
     * index counts as selected whenever the adapter's state map holds any entry for it. The screen
     * reloads once, after the last request, when any task was opened.
     */
    public void ListItemClick1(View view) {
        //运行在工作线程
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Collects success so the reload happens once, after every checked row has been
                // tried.
                boolean opened = false;
                //获取listview里所有子控件的状态，响应给State中
                HashMap<Integer,Boolean> state = listItemAdapter.state;
                //判断条目状态
                for(int i=0; i<listItemAdapter.getCount(); i++){
                    System.out.println("state.get(" + i +")==" + state.get(i));
                /*  如果checkBox的状态为选中   */
                    if (state.get(i) != null) {
                        //获取用户账户、guid号
                        String StrAccount = aClass.getUserAccount();
                        String StrGuid = aClass.getGuid();
                        HashMap<String ,Object> map = (HashMap<String ,Object>) listItemAdapter.getItem(i);
                        String str_isOpen=map.get("task_disOpen").toString();
                        String str_taskNO=map.get("task_taskNo1").toString();
                        // Uses the task_disOpen rule from JsonArray_Task: only rows whose value
                        // differs from their task number are opened.
                        if (!str_isOpen.equals(str_taskNO)){
                            String Mag_str = "{\"taskNo\":\""+ str_taskNO +"\",\"guid\":\""+ StrGuid +"\",\"mobile\":\""+ StrAccount +"\"}";
                            String response = OkhttpUtils.okHttp_postFromParameters("dispatch/openTask",Mag_str);
                            // The *_msg fields are overwritten before the reply is checked, so
                            // they name this task even when the open fails.
                            taskNo_msg = map.get("task_taskNo1").toString();
                            dispatchNo_msg = map.get("task_dispatchNo1").toString();
                            carName_msg =map.get("task_carName1").toString();
                            driverName_msg = map.get("task_driverName1").toString();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String flag =jsonObject.optString("flag");
                                if(!flag.equals("0")){

                                    // Starts updates, but uploads wait for the reload. The fresh
                                    // instance restarts tracking through the re-login flag, and
                                    // its JsonArray_Task sets the task-open marker.
                                    Location();
                                    opened = true;
                                }else {
                                    ReHandler.sendEmptyMessage(4);
                                }
                            }catch (JSONException e){
                                ReHandler.sendEmptyMessage(4);
                                e.printStackTrace();
                            }
                        }else {
                            ReHandler.sendEmptyMessage(9);
                            Log.e("TS","任务已开启");
                        }

                    }
                }
                if (opened) {
                    ReHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }
    //高德定位
    private void GDLocation(){
        try {
            // The period is a string count of minutes. A value that does not parse throws and is
            // caught below, leaving the client unconfigured.
            String periodTimer = aClass.getPeriod();
            int i = Integer.parseInt(periodTimer);
            // Converts minutes to milliseconds; for example, "5" gives 5 × 60 × 1000 = 300000 ms
            // between fixes.
            int j = i * 60 * 1000;
            //设置定位参数
            //方式1，节省手机电量

            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //声明定位回调监听器
            locationClient.setLocationListener(this);
            locationOption.setInterval(j);
            //不使用单次定位
            locationOption.setOnceLocation(false);

            locationClient.setLocationOption(locationOption);
            mHandler.sendEmptyMessage(0);
        }catch (Exception e){
            Toast.makeText(MyFunctionActivity.this,"定位失败3",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Called only from ViewReLoad, before the activity finishes, so the old client stops
     * delivering fixes.
     */
    private void GDLocationClose(){

        if(locationClient != null) {
            locationClient.stopLocation();
            Log.e("TS","停止定位");
        }
        locationClient.onDestroy();
        // ViewReLoad sets the re-login flag back to "true" right after this call.
        aClass.saveUserReLogin("false");

    }

    /**
     * Closes every selected task that is currently open, on a worker thread. Selected tasks that
     * are not open are only logged. The screen reloads once, after the last request, when any task
     * was closed.
     */
    public void ListItemClick2(View view) {
        //运行在工作线程
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Collects success so the reload happens once, after every checked row has been
                // tried.
                boolean closed = false;
                //获取listview里所有子控件的状态，响应给State中
                HashMap<Integer,Boolean> state = listItemAdapter.state;
                //判断条目状态
                for(int i=0; i<listItemAdapter.getCount(); i++){
                    System.out.println("state.get(" + i +")==" + state.get(i));
                /*  如果checkBox的状态为选中   */
                    if (state.get(i) != null) {
                        //获取用户账户、guid号
                        String StrAccount = aClass.getUserAccount();
                        String StrGuid = aClass.getGuid();
                        HashMap<String ,Object> map = (HashMap<String ,Object>) listItemAdapter.getItem(i);
                        String str_taskNO=map.get("task_taskNo1").toString();
                        String str_isOpen=map.get("task_disOpen").toString();
                        String str_disNo=map.get("task_dispatchNo1").toString();
                        String str_CarNo=map.get("task_carName1").toString();
                        // Open rows store their task number in task_disOpen, so equality means the
                        // task is open.
                        if(str_isOpen.equals(str_taskNO)){
                            // Only taskNo, dispatchNo and carName are updated here; driverName_msg
                            // keeps its previous value.
                            taskNo_msg = str_taskNO;
                            dispatchNo_msg = str_disNo;

                            carName_msg =str_CarNo;
                            String Mag_str = "{\"taskNo\":\""+ str_taskNO +"\",\"guid\":\""+ StrGuid +"\",\"mobile\":\""+ StrAccount +"\"}";
                            String response = OkhttpUtils.okHttp_postFromParameters("dispatch/closeTask",Mag_str);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String flag =jsonObject.optString("flag");
                                if(!flag.equals("0")){
                                    // The single client serves every task, so this halts tracking
                                    // for all of them. The reload restarts it for tasks the server
                                    // still reports open.
                                    locationClient.stopLocation();

                                    closed = true;
                                }else {
                                    ReHandler.sendEmptyMessage(8);
                                }
                            }catch (JSONException e){
                                ReHandler.sendEmptyMessage(8);
                                e.printStackTrace();
                            }
                        }else {
                            Log.e("TS","任务未开启");
                        }

                    }
                }
                if (closed) {
                    ReHandler.sendEmptyMessage(7);
                }
            }
        }).start();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean  b;
        switch (item.getItemId()){
            case android.R.id.home:
                // Clearing the flag here means Message_Task does not restart tracking on this
                // screen's next load.
                aClass.saveUserReLogin("false");
                this.finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Null fixes are dropped. Each fix is handed to mHandler so case 1 runs on the main thread
        // that created it.
        if (loc != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = loc;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Called from mHandler when a fix cannot be parsed. It posts on a worker thread and reports
     * through codes 5 and 6, like a normal upload.
     */
    private void ErrorLocation(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String Mag_str = ErrorLocationMsg();
                String response = OkhttpUtils.okHttp_postFromParameters("tranapp/saveLoca",Mag_str);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String flag =jsonObject.optString("flag");
                    if(!flag.equals("0")){

                        ReHandler.sendEmptyMessage(5);
                    }else {
                        ReHandler.sendEmptyMessage(6);
                    }
                }catch (JSONException e){
                    ReHandler.sendEmptyMessage(6);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    //启动定位
    public void Location(){

        // Each call restarts the shared client; opening several tasks starts the same client again
        // rather than adding clients.
        locationClient.startLocation();

        // Records through AccessClass that tracking was started.
        aClass.saveLocationOpen("true");
    }
    private void Timer_Location() {
        aClass.getLocationOpen();
        String periodTimer = aClass.getPeriod();
        int i = Integer.parseInt(periodTimer);

        int j = 8000;
        Timer timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!firstOpen){
                    ReHandler.sendEmptyMessage(1);
                    Log.e("TS","2222222");
                }
                firstOpen = false;
                Log.e("TS","111111111");
            }
        },1000,j);//每隔8秒timertask会执行一下

    }
    /**
     * Finishing the activity and starting a fresh instance reruns onCreate. That resets the
     * task-open flag and reloads the list from the server. This screen's tracking stops, and the
     * re-login flag lets the fresh one restart it for the tasks the server still reports open.
     */
    private void ViewReLoad() {
        // Stops and destroys the client first, so the finishing instance delivers no more fixes.
        GDLocationClose();
        // Must come after GDLocationClose, which writes "false" to the same flag.
        aClass.saveUserReLogin("true");
        finish();
        Intent intent =new Intent(MyFunctionActivity.this,MyFunctionActivity.class);
        startActivity(intent);
    }
    /**
     * Builds the upload payload by string concatenation from the *_msg fields and the last fix.
     * Fields not yet set appear as the text null, and values are inserted without JSON escaping.
     */
    public String LocationMsg(){
        String guid = aClass.getGuid();
        String StrAccount = aClass.getUserAccount();
        String driver_id = aClass.getDriverId();
        String driverName = aClass.getUserName();
        upUser=driver_id+driverName;
        String msg="{\"taskNo\":\""+ taskNo_msg +"\",\"dispatchNo\":\""+ dispatchNo_msg +"\",\"carName\":\""+ carName_msg +"\",\"upUser\":\""+ upUser +"\",\"longitude\":\""+ Longitude +
                "\",\"latitude\":\""+ Latitude +"\",\"province\":\""+ province +"\",\"city\":\""+ city +"\",\"county\":\""+ district +"\",\"address\":\""+ Addrs +
                "\",\"guid\":\""+ guid +"\",\"mobile\":\""+ StrAccount +"\"}";
        return msg;
    }
    /**
     * Same payload as LocationMsg, but longitude, latitude, province, city, county and address are
     * always empty strings.
     */
    public String ErrorLocationMsg(){
        String guid = aClass.getGuid();
        String StrAccount = aClass.getUserAccount();
        String driver_id = aClass.getDriverId();
        String driverName = aClass.getUserName();
        upUser=driver_id+driverName;
        // Task identity comes from the same *_msg fields as LocationMsg, so an error upload is
        // tagged with the last task written to them.
        String msg="{\"taskNo\":\""+ taskNo_msg +"\",\"dispatchNo\":\""+ dispatchNo_msg +"\",\"carName\":\""+ carName_msg +"\",\"upUser\":\""+ upUser +
                "\",\"longitude\":\""+""+"\",\"latitude\":\""+""+"\",\"province\":\""+""+"\",\"city\":\""+""+"\",\"county\":\""+""+"\",\"address\":\""+""+
                "\",\"guid\":\""+ guid +"\",\"mobile\":\""+ StrAccount +"\"}";
        return msg;
    }

}
