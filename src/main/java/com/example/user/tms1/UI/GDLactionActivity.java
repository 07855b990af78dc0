/*
 * Takes one network-based location fix with the AMap client, shows the address and coordinates,
 * and stores them through AccessClass. onCreate calls Location, which configures and starts the
 * client. The SDK then calls onLocationChanged, which hands the fix to mHandler as message 1.
 * There dispatchMessage splits the GDUtils string on commas, updates the text view, saves the
 * address, coordinates and region, and posts the address to dispatch/openTask on a worker thread.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtils;

public class GDLactionActivity extends AppCompatActivity implements AMapLocationListener {

    public AccessClass aClass = new AccessClass(this);
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    private TextView textView;
    /**
     * Parts of the comma-separated location string: index 0 is shown as address, 1 as longitude, 2
     * as latitude.
     */
    private String strMsg[] = null;

    private String Addrs,Longitude,Latitude;
    private String province,city,district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gd_location);
        textView=findViewById(R.id.text_map);
        Location();
    }

    /**
     * 定位结果回调
     * *
     * @param amapLocation 位置信息类
     **/
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix is dropped, so nothing is shown or saved.
        if (amapLocation != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = amapLocation;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }
    /**
     * Overriding dispatchMessage replaces the normal dispatch path, so messages are handled here
     * directly rather than in handleMessage.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                //定位完成
                case 1:
                    try {
                        AMapLocation loc = (AMapLocation) msg.obj;
                        // Fewer than three comma-separated parts make the strMsg indexing throw,
                        // which the catch below turns into the 定位失败 toast.
                        String result = GDUtils.getLocationStr(loc, 1);

                        strMsg = result.split(",");
                        Toast.makeText(GDLactionActivity.this,"定位成功", Toast.LENGTH_LONG).show();
                        textView.setText("地址：" + strMsg[0] + "\n经    度："+ strMsg[1]+"\n纬    度："+ strMsg[2]);

                        Addrs = strMsg[0];
                        Longitude = strMsg[1];
                        Latitude = strMsg[2];
                        province = loc.getProvince();
                        city = loc.getCity();
                        district = loc.getDistrict();
                        //当前经纬度和地址信息保存
                        aClass.saveAddrs(Addrs);
                        aClass.saveLongitude(Longitude);
                        aClass.saveLatitude(Latitude);
                        aClass.saveprovince(province);
                        aClass.savecity(city);
                        aClass.savedistrict(district);

                        // The worker thread reads Addrs from the field and sends it as taskNo.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 服务器加载过程
                                String Mag_str ="{\"taskNo\":\"" + Addrs + "\"}";
                                // The reply is not read, so the result of this request has no
                                // effect on the screen.
                                OkhttpUtils.okHttp_postFromParameters("dispatch/openTask",Mag_str);

                            }
                        }).start();
                    } catch (Exception e) {
                        Toast.makeText(GDLactionActivity.this,"定位失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    public void Location() {
        try {
            //初始化定位
            locationClient = new AMapLocationClient(this);
            //初始化AMapLocationClientOption对象
            locationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式（使用网络定位）
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置定位监听
            locationClient.setLocationListener(this);
            // 设置只定位一次
            locationOption.setOnceLocation(true);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
            //启动定位
            locationClient.startLocation();
            // Message 0 falls to the default branch of dispatchMessage and changes nothing.
            mHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            // Reached when creating or starting the location client throws; no fix will arrive
            // then.
            Toast.makeText(GDLactionActivity.this,"定位失败", Toast.LENGTH_LONG).show();
        }
    }
}
