/*
 * Lets the user change their password. DataChange first checks, against the password held in
 * AccessClass, that the old password matches and that both new entries agree. Only then does
 * sendmsg run Message_ChangePass on a worker thread, which posts the new password and, on success,
 * saves it through AccessClass. Each outcome reaches the UI thread as a code on mHandler: 1 closes
 * the screen, 2 reports a server failure, 3 reports a failed local check.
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
import android.widget.EditText;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPassWordActivity extends AppCompatActivity implements View.OnClickListener{
    public AccessClass aClass = new AccessClass(this);
    /**
     * Set on the main thread in DataChange, then read by the worker thread in Message_ChangePass.
     * It is both sent and saved there.
     */
    private String Str_oldpass;
    private String Str_newpass;
    private Button EnterBtn;
    private EditText oldpass;
    private EditText newpass;
    private EditText newpass2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_password);
        init();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_enter){
            DataChange();
        }
        if(v.getId()==R.id.btn_Back){
            finish();
        }
    }

    private void init(){
        EnterBtn=findViewById(R.id.btn_enter);
        EnterBtn.setOnClickListener(this);
        oldpass=findViewById(R.id.oldpass);
        newpass=findViewById(R.id.newpass);
        newpass2=findViewById(R.id.agennewpass);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * No request is made unless both local checks pass. For example, old "a1" matching the stored
     * value with new entries "abc" and "abd" sends code 3, the same code as a wrong old password.
     */
    private void DataChange(){
        Str_oldpass=oldpass.getText().toString();
        Str_newpass=newpass.getText().toString();
        String Str_newpass2=newpass2.getText().toString();
        String UserPass = aClass.getPass();
        if(!Str_oldpass.equals(UserPass)||!Str_newpass.equals(Str_newpass2)) {
            mHandler.sendEmptyMessage(3);//原密码不符或两次输入的新密码不一致
            return;
        }else{
            sendmsg();
        }
    }

    private void sendmsg(){
        // The request blocks, so it runs off the main thread. Results return only through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_ChangePass();
            }
        }).start();
    }
    private void Message_ChangePass(){
        String StrAcc = aClass.getUserAccount();
        String StrGuid = aClass.getGuid();
        String json1;
        try {
            // JSONObject escapes the values as JSON strings. If building the body fails, the
            // method returns without sending a message, so the screen shows no result.
            JSONObject body = new JSONObject();
            body.put("mobile", StrAcc);
            body.put("guid", StrGuid);
            body.put("pwd", Str_newpass);
            json1 = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String s1 = OkhttpUtils.okHttp_postFromParameters("sys/changePWD",json1);//okhttp工具包传递参数
        try {
            JSONObject jsonObject = new JSONObject(s1);
            // With flag "0" or an unparsable response, message 2 reports the failure and the
            // screen stays open.
            if(!jsonObject.optString("flag").equals("0")){
                // Saved only after the server accepts, so the next local check in DataChange
                // compares against the new password.
                aClass.savePass(Str_newpass);
                mHandler.sendEmptyMessage(1);
                Log.e("TS","修改成功");
            }else{
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }
    /**
     * Created on the main thread at field initialization, so the toasts and finish run on the UI
     * thread. Codes 1 and 2 come from the worker thread and code 3 from DataChange.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message message){
            switch (message.what){
                case 1:
                    //子线程处理完成后，通过Handler通知主线程关闭界面
                    CloseView();
                    Toast.makeText(FragmentPassWordActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(FragmentPassWordActivity.this,"用户名或密码错误",Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(FragmentPassWordActivity.this,"原密码错误",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in init closes the screen, the same as the back button.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void CloseView(){
        finish();
    }
}
