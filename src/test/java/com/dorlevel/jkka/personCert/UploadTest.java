package com.dorlevel.jkka.personCert;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.dorlevel.jkka.LoginActivity;
import com.dorlevel.jkka.R;
import com.dorlevel.jkka.startup.AppConfigCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static com.dorlevel.jkka.TestSupport.STORAGE;
import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.dialog;
import static com.dorlevel.jkka.TestSupport.idle;
import static com.dorlevel.jkka.TestSupport.logIn;
import static com.dorlevel.jkka.TestSupport.storeVisit;
import static com.dorlevel.jkka.TestSupport.stubPort;
import static com.dorlevel.jkka.TestSupport.toast;
import static com.dorlevel.jkka.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static final File BUCKET = new File(STORAGE, "ggws-shualian-app");

    @Before
    public void storageThroughTheStandIn() throws Exception {
        // the storage host that LocaldataListActivity names is reached through the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stubPort()));
        for (File object : BUCKET.exists() ? BUCKET.listFiles() : new File[0]) {
            object.delete();
        }
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private LocaldataListActivity upload() {
        LocaldataListActivity list = Robolectric.buildActivity(LocaldataListActivity.class).setup().get();
        ShadowToast.reset();
        list.findViewById(R.id.btn_upload).performClick();
        return list;
    }

    /** Waits until the upload has ended, and checks that the screen is ready for another. */
    private void uploadEnds(LocaldataListActivity list) throws Exception {
        final View button = list.findViewById(R.id.btn_upload);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadStoresTheDatabaseFileAsOneObject() throws Exception {
        logIn();
        network(ConnectivityManager.TYPE_WIFI);
        storeVisit("王五", "{}");
        LocaldataListActivity list = upload();
        assertEquals(View.GONE, list.findViewById(R.id.btn_upload).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        uploadEnds(list);
        assertEquals("暂存数据上传成功", toast());
        File[] objects = BUCKET.listFiles();
        assertEquals(1, objects.length);
        assertTrue(objects[0].getName(), objects[0].getName().matches("U1001_\\d{14}_[0-9a-f-]{36}"));
        assertArrayEquals(Files.readAllBytes(context().getDatabasePath("JKK").toPath()), Files.readAllBytes(objects[0].toPath()));
    }

    @Test
    public void refusedCredentialsOrNoServiceEndInFailure() throws Exception {
        logIn();
        network(ConnectivityManager.TYPE_WIFI);
        storeVisit("王五", "{}");
        // an account the credential service does not know
        context().getSharedPreferences("jkkuserInfo", Context.MODE_PRIVATE).edit().putString("userId", "U9999").commit();
        uploadEnds(upload());
        assertTrue(toast(), toast().startsWith("暂存数据上传失败：") && toast().contains("AccessDenied"));

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AppConfigCache.setWs_url6(context(), "http://127.0.0.1:" + closed.getLocalPort() + "/aliyun/httpapi/services.ashx");
        uploadEnds(upload());
        assertTrue(toast(), toast().startsWith("暂存数据上传失败："));
        assertFalse(BUCKET.exists() && BUCKET.list().length > 0);
    }

    @Test
    public void uploadNeedsALoginANetworkAndRows() throws Exception {
        LocaldataListActivity list = upload();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

        logIn();
        network(-1);
        upload();
        assertEquals("无可用的网络连接！", toast());

        network(ConnectivityManager.TYPE_WIFI);
        upload();
        assertEquals("无需要上传的数据！", toast());
    }

    @Test
    public void connectionThatIsNotWifiAsksFirst() throws Exception {
        logIn();
        network(ConnectivityManager.TYPE_MOBILE);
        storeVisit("王五", "{}");
        LocaldataListActivity list = upload();
        assertEquals("当前网络不是WIFI，是否继续上传！", shadowOf(dialog()).getMessage());
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_upload).getVisibility());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        uploadEnds(list);
        assertEquals("暂存数据上传成功", toast());
    }
}
