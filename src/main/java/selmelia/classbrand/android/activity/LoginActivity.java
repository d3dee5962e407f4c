/*
 * Gate in front of SettingActivity. It reads the saved device number from the class_brand
 * preferences and opens the settings at once when none is saved. Otherwise it shows a form and
 * opens the settings only when the trimmed input equals that number, showing a short toast when it
 * doesn't. Either way toSetting finishes this screen, so pressing back does not return to it.
 */
package selmelia.classbrand.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.utils.ToastUtils;

/**
 * @desc 进入设置前的验证：输入的设备号与设置中保存的设备号一致才打开设置界面
 */
public class LoginActivity extends BaseActivity
{
    EditText password;

    Button loginBtn;

    String deviceNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedPreferences sp = getSharedPreferences("class_brand", Activity.MODE_PRIVATE);
        deviceNo = sp.getString(getResources().getString(R.string.deviceKey), "");
        // 新班牌还没有设备号，直接进入设置
        if (deviceNo.length() == 0)
        {
            toSetting();
            return;
        }
        setContentView(R.layout.login);
        password = (EditText)findViewById(R.id.password);
        loginBtn = (Button)findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the input is trimmed; the saved number is compared exactly and is
                // case-sensitive.
                if (deviceNo.equals(password.getText().toString().trim()))
                {
                    toSetting();
                }
                else
                {
                    ToastUtils.displayTextShort(LoginActivity.this, "设备号错误");
                }
            }
        });
    }

    private void toSetting()
    {
        startActivity(new Intent(this, SettingActivity.class));
        finish();
    }
}
