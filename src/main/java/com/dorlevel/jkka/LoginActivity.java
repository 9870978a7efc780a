/*
 * Reads the account and password, runs UserManage.login on a worker thread and handles its integer
 * result on the UI thread. Result 1 sets RESULT_OK and finishes, so the caller sees success in
 * onActivityResult. Result 0 shows the wrong-credentials toast and keeps the screen open. Any
 * other value is shown as a connection failure, and the user can try again.
 */
package com.dorlevel.jkka;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlevel.jkka.startup.UserManage;

/**
 * 登录健康服务，成功后返回发起登录的界面
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText edt_account = (EditText) findViewById(R.id.edt_login_account);
        final EditText edt_password = (EditText) findViewById(R.id.edt_login_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = edt_account.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces count as part of it.
                final String password = edt_password.getText().toString();
                // 网络请求不能在主线程中进行
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int result = UserManage.login(account, password, getApplicationContext());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 1) {
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    // RESULT_OK is the only result this screen sets; leaving by
                                    // Back keeps the default RESULT_CANCELED.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (result == 0) {
                                    Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, "无法连接服务器，请检查网络或服务地址", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
