/*
 * Login runs in two halves. Login checks the fields on the main thread, and Message_Login sends
 * the request on a worker thread. The worker reports back through mHandler with code 1 (accepted),
 * 2 (refused) or 3 (unreadable reply), and the handler opens the menu or shows a toast on the main
 * thread. onCreate restores the saved fields, starts ProtectService and registers MessageReceiver
 * with LocalBroadcastManager before any auto-login runs. onDestroy unregisters that receiver, and
 * onResume and onPause keep isForeground in step with whether the screen is visible.
 */
package com.example.user.tms1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.user.tms1.JGjpushUtils.ExampleUtil;
import com.example.user.tms1.UI.ChooswFunctionActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen and launcher. A successful login stores what the other screens read through
 * AccessClass and opens the main menu. With auto-login saved as "true", the saved account logs in
 * by itself at start.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /** Read by MyReceiver: custom push messages are forwarded only while this screen is in front. */
    public static boolean isForeground = false;
    /**
     * MessageReceiver filters on this action, so whatever forwards a push message must use this
     * string and put the text under KEY_MESSAGE and KEY_EXTRAS.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Created during field initialisation with the activity as context, before onCreate runs;
     * every value this screen restores or saves goes through it.
     */
    public AccessClass aClass = new AccessClass(this);
    private EditText account;
    private EditText password;
    private CheckBox autoLogin;
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        account = findViewById(R.id.login_account);
        password = findViewById(R.id.login_password);
        autoLogin = findViewById(R.id.check_autoLogin);
        findViewById(R.id.btn_login).setOnClickListener(this);
        account.setText(aClass.getUserAccount());
        // Only the exact saved string "true" checks the box; "false" or any other value leaves it
        // unchecked, and then neither the password nor auto-login is restored.
        autoLogin.setChecked(aClass.getUserAutoLogin().equals("true"));
        if (autoLogin.isChecked()) {
            password.setText(aClass.getPass());
        }
        startService(new Intent(this, ProtectService.class));
        registerMessageReceiver();
        // Comes after the fields are filled, because Login reads the account and password from the
        // EditTexts rather than from storage.
        if (autoLogin.isChecked()) {
            Login();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            Login();
        }
    }

    private void Login() {
        // The account is trimmed but the password is not, so an account of blanks counts as empty
        // while spaces in a password are sent as typed.
        final String StrAcc = account.getText().toString().trim();
        final String StrPass = password.getText().toString();
        if (StrAcc.isEmpty() || StrPass.isEmpty()) {
            Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_LONG).show();
            return;
        }
        // Saved before the request is made, so the auto-login choice is stored even when the
        // server then refuses the login.
        aClass.saveUserAutoLogin(autoLogin.isChecked() ? "true" : "false");
        // The request blocks on the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Login(StrAcc, StrPass);
            }
        }).start();
    }

    /**
     * Runs on the worker thread, so it touches no view. It sends {"mobile","pwd","registrationId"}
     * and passes every outcome to mHandler as a message code.
     */
    private void Message_Login(String StrAcc, String StrPass) {
        String response;
        try {
            JSONObject body = new JSONObject();
            body.put("mobile", StrAcc);
            body.put("pwd", StrPass);
            body.put("registrationId", aClass.getRegistrationID());
            // A reply that is not JSON makes the next line throw JSONException, which is reported
            // as code 3.
            response = OkhttpUtils.okHttp_postFromParameters("sys/login", body.toString());
            JSONObject jsonObject = new JSONObject(response);
            // A flag of "0" means refused. Any other flag, including a missing one (optString
            // gives ""), goes on to read entity, and getJSONObject throws if entity is absent.
            if (jsonObject.optString("flag").equals("0")) {
                mHandler.sendEmptyMessage(2);
                return;
            }
            JSONObject entity = jsonObject.getJSONObject("entity");
            // Nothing is stored until the server accepts, so a refused login leaves the earlier
            // account, password and guid in place.
            aClass.saveUserAccount(StrAcc);
            aClass.savePass(StrPass);
            aClass.saveGuid(entity.optString("guid"));
            aClass.saveDriverId(entity.optString("driverId"));
            aClass.savedUserName(entity.optString("name"));
            aClass.savedPeriod(entity.optString("period"));
            // Lets the task list restart tracking for a task that is still open on the server.
            aClass.saveUserReLogin("true");
            // Sent only after every save, so the menu opened by code 1 reads the new values.
            mHandler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // OkhttpUtils answers "网络错误" when the server cannot be reached.
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates it, and the activity is built on
     * the main thread, so handleMessage may show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The login screen is not finished, so it stays beneath the menu in the back
                    // stack.
                    startActivity(new Intent(MainActivity.this, ChooswFunctionActivity.class));
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /** Shows the custom push message that MyReceiver forwards. */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                // With message "hi" and extras "{}", the toast reads "message : hi\nextras :
                // {}\n"; extras that are null or blank are left out by ExampleUtil.isEmpty.
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                Toast.makeText(MainActivity.this, showMsg.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
