/*
 * Edits the two service addresses kept in AppConfigCache and offers logout. The fields are filled
 * from the cache when the screen opens, and Save writes both back, trimmed.
 * GlobalVariable4Shualian reads the addresses from the cache on every call, so the next request
 * uses the saved values. Logout calls UserManage.logout and the screen stays open.
 */
package com.dorlevel.jkka.personCert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlevel.jkka.R;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.startup.UserManage;

/**
 * 应用设置：服务地址与退出登录
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final EditText edt_ws_url1 = (EditText) findViewById(R.id.edt_ws_url1);
        final EditText edt_ws_url6 = (EditText) findViewById(R.id.edt_ws_url6);
        edt_ws_url1.setText(AppConfigCache.getWs_url1(getApplicationContext()));
        edt_ws_url6.setText(AppConfigCache.getWs_url6(getApplicationContext()));

        Button btn_save = (Button) findViewById(R.id.btn_setting_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both addresses are saved together without validation; a blank field is passed on
                // as an empty string.
                AppConfigCache.setWs_url1(getApplicationContext(), edt_ws_url1.getText().toString().trim());
                AppConfigCache.setWs_url6(getApplicationContext(), edt_ws_url6.getText().toString().trim());
                Toast.makeText(SettingActivity.this, "设置已保存", Toast.LENGTH_SHORT).show();
            }
        });

        Button btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManage.logout(getApplicationContext());
                Toast.makeText(SettingActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always returns to OnlineNavigationActivity, not to the previous screen.
        startActivity(new Intent(getApplicationContext(), OnlineNavigationActivity.class));
        finish();
    }
}
