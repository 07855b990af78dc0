/*
 * Main menu screen that opens each feature screen from its button and handles leaving the app.
 * onCreate inflates the layout, wires the buttons through init, then reads the display size and
 * reports it in a log line and a toast. Every button press goes to onClick, which either starts
 * another activity on top of this one or, for logout, asks for confirmation in ExieLogin. On
 * confirmation it writes two stored login flags and then ends the process. The back key sends the
 * whole task to the background rather than closing this menu.
 */
package com.example.user.tms1.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;

public class ChooswFunctionActivity extends AppCompatActivity implements View.OnClickListener {
    /*
    *
    * 主页面，功能列表
    * */
    private BottomNavigationView mNavigationView;
    private static  String TAG = "Ts----";
    /**
     * Built with this activity at construction. Here it is only used by the logout confirmation to
     * write the two login flags.
     */
    public AccessClass aClass = new AccessClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosefunction_view);
        init();
        // DisplayMetrics is filled in place by getMetrics, and the size is reported on every
        // creation. For example, a 1080x1920 screen shows "Ts display is1080*1920".
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        Log.e(TAG,"Ts display is"+dm.widthPixels+"*"+dm.heightPixels);
        Toast.makeText(this, "Ts display is"+dm.widthPixels+"*"+dm.heightPixels, Toast.LENGTH_LONG).show();
    }

    /**
     * Registers this activity as the listener for all eight buttons. A button not registered here
     * never reaches onClick.
     */
    private void init() {
        findViewById(R.id.btn_Myfunction).setOnClickListener(this);
        findViewById(R.id.btn_Mytrail).setOnClickListener(this);
        findViewById(R.id.btn_Car_entrance).setOnClickListener(this);
        findViewById(R.id.btn_Receive_key).setOnClickListener(this);
        findViewById(R.id.btn_Loading_done).setOnClickListener(this);
        findViewById(R.id.btn_user).setOnClickListener(this);
        findViewById(R.id.btn_outLogin).setOnClickListener(this);
        findViewById(R.id.btn_changePW).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch tests the view id on its own, and a view has one id, so at most one branch
        // runs. Every branch except logout starts a new activity on top of this one, so backing
        // out of it returns here.
        if(v.getId()== R.id.btn_Myfunction){
            Intent intent = new Intent(this, MyFunctionActivity.class);
            startActivity(intent);
        }
        if(v.getId()== R.id.btn_Mytrail){
            Intent intent = new Intent(this, MyTrajectoryActivity.class);
            startActivity(intent);
        }
        if(v.getId()== R.id.btn_Car_entrance){
            Intent intent = new Intent(this, CarEntryAcitivity.class);
            startActivity(intent);
        }
        if(v.getId()== R.id.btn_Receive_key){
            Intent intent = new Intent(this, DrawKeyActivity.class);
            startActivity(intent);
        }
        if(v.getId()== R.id.btn_Loading_done){
            Intent intent = new Intent(this, FreightDoneActivity.class);
            startActivity(intent);
        }
        if(v.getId()== R.id.btn_user){
            Toast.makeText(this, "个人信息", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, InformaticaActivity.class);
            startActivity(intent);
        }

        if(v.getId()==R.id.btn_outLogin){
            Toast.makeText(this, "退出登录", Toast.LENGTH_LONG).show();
            ExieLogin();
        }
        if(v.getId()==R.id.btn_changePW){
            Toast.makeText(this, "修改密码", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, FragmentPassWordActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Moving the task to the back keeps this menu alive instead of finishing it. Returning
        // true consumes the key, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void ExieLogin(){
        // The negative button has a null listener, so it only dismisses the dialog and the user
        // stays logged in.
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("退出登录").setIcon(R.mipmap.ic_launcher)
                .setMessage("是否确认退出？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both flags are stored as the string "false" before the process is
                        // killed. Nothing after killProcess can be relied on to run in this
                        // process, so these writes must come first.
                        aClass.saveUserAutoLogin("false");
                        aClass.saveUserReLogin("false");
                        android.os.Process.killProcess(android.os.Process.myPid());//结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
