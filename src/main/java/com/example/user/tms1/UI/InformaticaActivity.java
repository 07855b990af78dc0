/*
 * Shows the stored user name, phone account and driver ID, each after a fixed label, on a
 * read-only screen. Both the back button and the action bar home icon just finish the activity.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;

public class InformaticaActivity extends AppCompatActivity {

    TextView userName,userPhone,userId;
    /**
     * Created while the activity is constructed, before onCreate; its getters are only called
     * later, from init.
     */
    public AccessClass aClass = new AccessClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informatica_view);
        init();
    }

    /**
     *
     * @property  初始化控件事件
     */
    private  void  init() {

        userName=findViewById(R.id.information_name);
        userPhone=findViewById(R.id.information_phone);
        userId=findViewById(R.id.information_Id);
        // Values are read once in onCreate and never refreshed while the screen stays open; a null
        // value would appear as the text null after the label.
        String Str_name="用户名："+aClass.getUserName();
        String Str_phone="手机号："+aClass.getUserAccount();
        String Str_id ="司机ID："+aClass.getDriverId();

        userName.setText(Str_name);
        userPhone.setText(Str_phone);
        userId.setText(Str_id);

        ActionBar actionBar= getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setHomeButtonEnabled(true);//设置图标可点击
            actionBar.setDisplayHomeAsUpEnabled(true);//显示左上角返回图标
        }
        Button back = findViewById(R.id.btn_Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CloseView();

            }
        });

    }

    private void CloseView() {

        finish();

    }

    /**在ActionBar里添加返回主页面的图标按钮事件**/
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean re;
        switch( item.getItemId() )
        {
            // Returning true marks the home icon as handled after closing the screen.
            case android.R.id.home://左上角图标按钮id
                finish();
                re=true;
                break;
            default:
                re= super.onOptionsItemSelected( item );
                break;
        }
        return re;
    }
}
