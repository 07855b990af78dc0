/*
 * Receives the push service's broadcasts and branches on the intent action. A registration id is
 * saved to the "user" shared preferences. A custom message is forwarded as an in-app local
 * broadcast, but only while MainActivity reports being in the foreground. An opened notification
 * starts one of three activities, chosen by its alert text, and hands that activity the whole
 * extras bundle; other actions are only logged. printBundle builds the log text for every action,
 * unpacking the JSON extra into one line per key.
 */
package com.example.user.tms1.JGjpushUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.user.tms1.MainActivity;
import com.example.user.tms1.UI.CarEntryAcitivity;
import com.example.user.tms1.UI.DrawKeyActivity;
import com.example.user.tms1.UI.FreightDoneActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches push-service broadcasts by action string. Any exception inside onReceive is logged
 * by the catch below.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // Extras are logged for every action before branching; printBundle walks the bundle's
            // key set, so it needs a bundle with extras.
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                //注册成功后保存在本地
                SharedPreferences sharedPreferences=context.getSharedPreferences("user",Context.MODE_PRIVATE);
                // commit() writes synchronously and returns only after the save, so the id is
                // stored before onReceive returns.
                sharedPreferences.edit().putString("RegistrationID",regId).commit();

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // processCustomMessage drops the message when MainActivity is not in the
                // foreground.
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt returns 0 when the id extra is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            //通知栏点击后
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
                String alert= bundle.getString("cn.jpush.android.ALERT");
                 // The alert text is compared exactly against three fixed texts in separate
                 // checks; since the texts differ, at most one activity starts, and any other
                 // alert opens nothing.
                 if (alert.equals("板车入场")){
                     Intent newIntent = new Intent(context, CarEntryAcitivity.class);
                     // The target activity receives every push extra, including the JSON extra,
                     // through its own intent.
                     newIntent.putExtras(bundle);
                     newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     // The flags in effect are NEW_TASK, required when starting an activity from a
                     // receiver's non-activity context, plus CLEAR_TOP, which finishes activities
                     // above an existing instance of the target in its task.
                     newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     context.startActivity(newIntent);
                 }
                if (alert.equals("领取钥匙")){
                    Intent newIntent = new Intent(context, DrawKeyActivity.class);
                    newIntent.putExtras(bundle);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(newIntent);
                }

                if (alert.equals("装车完毕确认")){
                    Intent newIntent = new Intent(context, FreightDoneActivity.class);
                    newIntent.putExtras(bundle);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(newIntent);
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing connection extra is read as false (disconnected).
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Log.e(TAG, "[MyReceiver] onReceive failed", e);
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:..., valueNN:..." line per extra; the numeric tags only mark which
        // branch formatted the line.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and connection flag are read with their typed getters; every
            // other plain key falls through to the generic get() below.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value11:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value22:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty JSON extra adds no line and only logs an info message.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level key of the JSON extra gets its own line, e.g. {"a":1,"b":"x"}
                    // yields "[a - 1]" and "[b - x]", since optString turns the number into "1".
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value33: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Unparseable JSON adds nothing for this key; the loop continues with the
                    // remaining extras.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value44:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    //send msg to MainActivity
    private void processCustomMessage(Context context, Bundle bundle) {
        // Forwarding depends on MainActivity's static foreground flag; when it is false the
        // message is not forwarded.
        if (MainActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Extras are attached only when they parse as a JSON object with at least one key;
            // "{}" or malformed text is left off, but the message itself is still sent.
            if (!ExampleUtil.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            // LocalBroadcastManager delivers only to receivers registered in this app's process,
            // not system-wide.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
