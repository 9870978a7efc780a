/*
 * Collects the xingming and sfz for a visit, optionally takes a photo with the system camera,
 * fills the shared GlobalVariable4Shualian session and opens SuiFangActivity. The start button
 * checks the input and the local-storage flag, then startVisit resets the session and writes the
 * fields. If a security token is stored, it first queries the server for the person on a worker
 * thread and stores the reply. The form opens on the UI thread whether or not that query succeeds.
 * The photo path reaches the session only if a capture returned RESULT_OK and the file exists.
 */
package com.arcsoft.arcface.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlevel.jkka.R;
import com.dorlevel.jkka.Webservice.WebService;
import com.dorlevel.jkka.crash.GlobalVariable4Shualian;
import com.dorlevel.jkka.personCert.OnlineNavigationActivity;
import com.dorlevel.jkka.personCert.SuiFangActivity;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.startup.UserManage;
import com.dorlevel.jkka.util.DateTimeUtils;
import com.dorlevel.jkka.util.Utility;

import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * 开始一次面访：录入服务对象的姓名和身份证号，可用系统相机拍摄人脸照片。
 * 没有身份证读卡器和人脸比对引擎，相似度记为"-2"（待核）。
 */
public class FaceChooseActivity extends Activity {

    // 按身份证号查询服务对象的接口
    private static final String ACTION_PERSON_QUERY = "JC3_JK01_C10";
    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static final int REQUEST_PHOTO = 1001;

    /**
     * photoFile is the target handed to the camera. photo_rl_url is set from it only after a
     * successful capture and otherwise stays empty, which is what startVisit then writes to the
     * session.
     */
    private File photoFile;
    private String photo_rl_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_choose);
        final EditText edt_xingming = (EditText) findViewById(R.id.edt_face_xingming);
        final EditText edt_sfz = (EditText) findViewById(R.id.edt_face_sfz);

        Button btn_photo = (Button) findViewById(R.id.btn_face_photo);
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a new file name from the current time, so the most recent
                // capture is the one remembered.
                File dir = new File(GlobalVariable4Shualian.PATH_LXKJ_TEMP);
                dir.mkdirs();
                photoFile = new File(dir, "face_" + Utility.nameByTime() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the image through a FileProvider content URI, and
                // FLAG_GRANT_WRITE_URI_PERMISSION lets it write to that URI.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(FaceChooseActivity.this, "com.dorlevel.jkka.fileprovider", photoFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });

        Button btn_start = (Button) findViewById(R.id.btn_face_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String xingming = edt_xingming.getText().toString().trim();
                // Upper-casing lets a trailing lowercase x match the stored form; only the length
                // is checked here, so any 18 characters left after trimming pass.
                String sfz = edt_sfz.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(xingming) || sfz.length() != 18) {
                    Toast.makeText(FaceChooseActivity.this, "请输入姓名和18位身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocks a new visit while the cached flag reads "1"; any other value, including
                // null, lets the visit proceed.
                if ("1".equals(AppConfigCache.getSqlite_Is_Full(getApplicationContext()))) {
                    Toast.makeText(FaceChooseActivity.this, "本地暂存数据已满，请先上传暂存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                startVisit(xingming, sfz);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold. A cancelled capture, or one that left no file, leaves
        // photo_rl_url unchanged and keeps any earlier photo.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && photoFile != null && photoFile.isFile()) {
            photo_rl_url = photoFile.getPath();
            Toast.makeText(this, "人脸照片已拍摄", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设备最近一次已知的位置，"纬度,经度"：先取 GPS，再取网络定位；都没有时为空
     */
    private String lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getLastKnownLocation returns a cached fix without requesting a new one, so the result
        // can be stale, or empty when neither provider has a fix yet.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location.getLatitude() + "," + location.getLongitude();
            }
        }
        return "";
    }

    /**
     * 填写面访会话；已登录时先向服务查询该服务对象，再打开随访表单
     */
    private void startVisit(String xingming, final String sfz) {
        final GlobalVariable4Shualian session = GlobalVariable4Shualian.getInstance();
        // reset must come first so that fields from an earlier visit, such as personInfo_onserver,
        // do not carry over into this one.
        session.reset();
        session.setLocalAddress(lastKnownLocation());
        session.setXingming(xingming);
        session.setShenfenzhenghaoma(sfz);
        // 身份证号第17位：奇数为男，偶数为女
        session.setXingbie((sfz.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        session.setPhoto_rl_url(photo_rl_url);
        session.setXiangshidu("-2");

        // With no stored token, the server query is skipped and the form opens at once with
        // personInfo_onserver left empty.
        final String securityToken = UserManage.getUserInfo(getApplicationContext()).getSecurityUToken();
        if (TextUtils.isEmpty(securityToken)) {
            openSuiFang();
            return;
        }
        // The query runs off the main thread because WebService.InvokeSys does blocking network
        // I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request envelope: the sfz goes inside requestParams, and a fresh UUID plus
                    // the current time identify this request.
                    JSONObject pparams = new JSONObject();
                    pparams.put("sfz", sfz);
                    JSONObject params = new JSONObject();
                    params.put("requestId", UUID.randomUUID().toString());
                    params.put("securityToken", securityToken);
                    params.put("modularCode", "");
                    params.put("interfaceType", "JC3_JK01");
                    params.put("actionCode", ACTION_PERSON_QUERY);
                    params.put("requestTime", DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                    params.put("requestParams", pparams);
                    params.put("verifyCode", "");
                    JSONObject jobj = new JSONObject(WebService.InvokeSys(params.toString()));
                    // Only code "00000" stores responseContent. Any other code, a non-JSON reply
                    // or a network error leaves personInfo_onserver empty, and the form still
                    // opens.
                    if ("00000".equals(jobj.optString("code"))) {
                        session.setPersonInfo_onserver(jobj.optString("responseContent"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // openSuiFang starts an activity and finishes this one, so it is posted back to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openSuiFang();
                    }
                });
            }
        }).start();
    }

    private void openSuiFang() {
        Intent intent = new Intent(getApplicationContext(), SuiFangActivity.class);
        // The DIRECTION extra carries this activity's name to the receiving screen.
        intent.putExtra("DIRECTION", "FaceChooseActivity");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to OnlineNavigationActivity and finishes this screen, discarding anything
        // typed.
        startActivity(new Intent(getApplicationContext(), OnlineNavigationActivity.class));
        finish();
    }
}
