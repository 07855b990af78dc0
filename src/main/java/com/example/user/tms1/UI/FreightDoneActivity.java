/*
 * Shows the driver's current loading task and lets them confirm that loading is finished. After
 * wiring the buttons, a worker thread posts guid and mobile to loadingTask/finishLoading and keeps
 * the raw reply in Str_done. runnableUi is then posted to the main thread; it either fills the
 * text views and the evaluation spinner through FreshView or disables the confirm button.
 * Confirming asks in a dialog, then a worker thread posts the task id, the lane number and the
 * chosen evaluation to loadingTask/truckConfirm. A reply flag other than "0" sends message 1 to
 * mHandler, which restarts the screen. Str_Id, Str_vehicleLaneNo and Str_evaluate carry state from
 * the load and the spinner into that confirm request; until they are set they are null and
 * concatenate as the text null.
 */
package com.example.user.tms1.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreightDoneActivity extends AppCompatActivity implements View.OnClickListener {

    private Spinner spinner;//下拉列表
    private List<String> data_list;//数据源
    private ArrayAdapter<String> arr_adapter;//适配器

    /**
     * Created in onCreate on the main thread, so runnables posted to it from the worker thread run
     * where views may be touched; it is null until then.
     */
    private Handler handler = null;
    public AccessClass aClass = new AccessClass(this);
    /**
     * Raw finishLoading reply, written on the worker thread and parsed only after runnableUi is
     * posted, both in runnableUi and again in FreshView.
     */
    private String Str_done;
    /**
     * Text of the current spinner selection, sent as evaluate by EnterDone.
     */
    private String Str_evaluate;
    /**
     * Task id and vehicle lane number copied from the loaded entity so EnterDone can send them
     * back.
     */
    private String Str_Id;
    private String Str_vehicleLaneNo;

    //确认装车成功后在主线程刷新界面
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is acted on; EnterDone sends it after the server accepts the
            // confirmation, and handling it here moves the restart and toast onto the main thread.
            switch (msg.what) {
                case 1:
                    ViewReLoad();
                    Toast.makeText(FreightDoneActivity.this, "确认装车完毕", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freight_done_view);
        // Must exist before LoadData starts, because the worker thread posts runnableUi through
        // it.
        handler = new Handler();
        // Runs first so the spinner reference is set before FreshView builds its adapter.
        init();
        //获取加载数据
        LoadData();

    }

    /**
     * 在ActionBar里添加返回主页面的图标按钮事件
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean re;
        // Returning true for the home icon marks the event as handled; other items go to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home://左上角图标按钮id
                finish();
                re = true;
                break;
            default:
                re = super.onOptionsItemSelected(item);
                break;
        }
        return re;
    }

    /*** 控件点击事件 */
    public void onClick(View v) {
        // Each button id maps to one action; cancel and back both end up calling finish.
        if (v.getId() == R.id.btn_enter) {

            EnterAction();
        }
        if (v.getId() == R.id.btn_cancel) {

            CancelAction();
        }
        if (v.getId() == R.id.btn_Back) {

            finish();
        }

    }

    /**
     * @property 初始化控件事件
     */
    private void init() {

        spinner = findViewById(R.id.spinner_attention);
        findViewById(R.id.btn_enter).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setHomeButtonEnabled(true);//设置图标可点击
            actionBar.setDisplayHomeAsUpEnabled(true);//显示左上角返回图标
        }
    }

    /**
     * @property 加载数据
     */
    private void LoadData() {
        // The network call runs off the main thread, where Android does not allow network access;
        // only the parsing and view updates go back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 服务器加载过程
                Message_Done();
                // Posted after Message_Done returns, so Str_done already holds the reply when
                // runnableUi reads it.
                handler.post(runnableUi);
            }
        }).start();

    }

    private void Message_Done() {
        String StrAccount = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();
        // Built by plain concatenation; for guid g1 and account 138 it gives
        // {"guid":"g1","mobile":"138"}.
        String Mag_str = "{\"guid\":\"" + StrGuid + "\"," +
                "\"mobile\":\"" + StrAccount + "\"}";
        Str_done = OkhttpUtils.okHttp_postFromParameters("loadingTask/finishLoading", Mag_str);

    }

    //构建Runnable对象，在runnable中更新界面
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            try {
                //解析传递过来的json字符串
                JSONObject Obj = new JSONObject(Str_done);
                // optString returns an empty string when flag is absent, so a missing flag is
                // treated like success and only an explicit "0" skips FreshView.
                String flagStr = Obj.optString("flag");
                if (!flagStr.equals("0")) {
                    //更新界面，加载数据
                    FreshView();

                } else {
                    // No task to confirm, so confirming is blocked as in FreshView's catch.
                    findViewById(R.id.btn_enter).setEnabled(false);
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object also leaves confirming disabled.
                findViewById(R.id.btn_enter).setEnabled(false);
                e.printStackTrace();
            }
        }
    };

    private void FreshView() {

        try {
            //解析传递过来的json字符串
            JSONObject Obj = new JSONObject(Str_done);
            // Every field is read before any view is set, and getString throws on a missing key,
            // so one absent field leaves all views empty and Str_Id unset and disables confirm.
            String createdate = Obj.getJSONObject("entity").getString("createdate");
            String Id = Obj.getJSONObject("entity").getString("id");
            String carName = Obj.getJSONObject("entity").getString("carName");
            String truckLaneNo = Obj.getJSONObject("entity").getString("truckLaneNo");
            String vehicleLaneNo = Obj.getJSONObject("entity").getString("vehicleLaneNo");
            String carriersName = Obj.getJSONObject("entity").getString("carriersName");
            String truckDriverName = Obj.getJSONObject("entity").getString("truckDriverName");
            String keyNum = Obj.getJSONObject("entity").getString("keyNum");
            String outDate = Obj.getJSONObject("entity").getString("outDate");
            String carNum = Obj.getJSONObject("entity").getString("carNum");
            String driverName = Obj.getJSONObject("entity").getString("driverName");
            String driverTelphone = Obj.getJSONObject("entity").getString("driverTelphone");
            String realCarNum = Obj.getJSONObject("entity").getString("realCarNum");
            String remark = Obj.getJSONObject("entity").getString("remark");
            JSONArray evaluates = Obj.getJSONObject("entity").getJSONArray("evaluates");

            Str_Id = Id;
            Str_vehicleLaneNo = vehicleLaneNo;
            //更新界面，加载数据
            TextView textView = findViewById(R.id.done_time);
            textView.setText(createdate);

            textView = findViewById(R.id.done_carname);
            textView.setText(carName);

            textView = findViewById(R.id.done_carline);
            textView.setText(truckLaneNo);

            textView = findViewById(R.id.done_car_commercialline);
            textView.setText(vehicleLaneNo);

            textView = findViewById(R.id.done_car_responsibility_merchant);
            textView.setText(carriersName);

            textView = findViewById(R.id.done_loadingUser);
            textView.setText(truckDriverName);

            textView = findViewById(R.id.done_drawKey);
            textView.setText(keyNum);

            textView = findViewById(R.id.done_drawKeyTime);
            textView.setText(outDate);

            textView = findViewById(R.id.done_mustNumber);
            textView.setText(carNum);

            textView = findViewById(R.id.done_carName);
            textView.setText(driverName);

            textView = findViewById(R.id.done_carIphone);
            textView.setText(driverTelphone);

            textView = findViewById(R.id.done_carNumber);
            textView.setText(realCarNum);

            textView = findViewById(R.id.done_acction);
            textView.setText(remark);
            //数据
            data_list = new ArrayList<String>();
            // With no evaluations, a single placeholder entry is shown; once the spinner selects
            // it, that text becomes the evaluation sent on confirm.
            if (evaluates.length() == 0) {

                data_list.add("数据字典维护");
                //适配器
                SpinnerView();
            } else {
                // SpinnerView runs once per item over the growing list, so three evaluations build
                // three adapters and the last one shows all three entries.
                for (int a = 0; a < evaluates.length(); a++) {

                    data_list.add(evaluates.getString(a));
                    //适配器
                    SpinnerView();
                }
            }


        } catch (JSONException e) {
            findViewById(R.id.btn_enter).setEnabled(false);
            e.printStackTrace();
        }
    }


    private void SpinnerView() {

        // The adapter is backed by data_list itself, so its items are the strings collected in
        // FreshView.
        arr_adapter = new ArrayAdapter<String>(FreightDoneActivity.this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner.setAdapter(arr_adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keeps the selected text for EnterDone; the toast only echoes it back to the
                // user.
                Str_evaluate = (String) parent.getItemAtPosition(position);
                Toast.makeText(FreightDoneActivity.this, "你的选择项是:" + parent.getItemAtPosition(position), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(FreightDoneActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void EnterAction() {

        // The negative button has no listener, so cancel just closes the dialog and nothing is
        // sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("装车完毕").setIcon(R.mipmap.ic_launcher)
                .setMessage("是否确认已装车完毕")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm request runs on a worker thread; its result reaches the UI
                        // only through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 服务器加载过程
                                EnterDone();
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void CancelAction() {
        finish();
    }

    private void EnterDone() {
        String StrAccount = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();
        // For id 5, lane L2 and evaluation 好, the body ends with
        // "id":"5","vehicleLaneNo":"L2","evaluate":"好"}.
        String Mag_str = "{\"guid\":\"" + StrGuid + "\"," +
                "\"mobile\":\"" + StrAccount + "\"," +
                "\"id\":\"" + Str_Id + "\"," +
                "\"vehicleLaneNo\":\"" + Str_vehicleLaneNo + "\"," +
                "\"evaluate\":\"" + Str_evaluate + "\"}";
        String json = OkhttpUtils.okHttp_postFromParameters("loadingTask/truckConfirm", Mag_str);
        try {
            String flagStr;
            //解析传递过来的json字符串
            JSONObject Obj = new JSONObject(json);
            flagStr = Obj.optString("flag");
            // A "0" flag or an unparsable reply sends nothing, so the screen stays as it is with
            // no message; a missing flag counts as success.
            if (!flagStr.equals("0")) {
                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void ViewReLoad(){

        // Finishing and starting a fresh instance makes onCreate run LoadData again, so the screen
        // shows whatever task the server returns next.
        finish();
        Intent intent=new Intent(this, FreightDoneActivity.class);
        startActivity(intent);
    }
}
