/*
 * Checks login and logout against the stub service. Credentials go in through LoginActivity, and
 * addresses and logout go through SettingActivity. Each result is read from the latest toast, the
 * activity's finish state and result code, and what UserManage stored in shared preferences.
 * logInAs drives the login screen and then blocks with waitFor until a toast appears, running the
 * main looper while the request completes in the background.
 */
package com.dorlevel.jkka;

import android.app.Activity;

import com.dorlevel.jkka.personCert.OnlineNavigationActivity;
import com.dorlevel.jkka.personCert.SettingActivity;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.startup.UserInfo;
import com.dorlevel.jkka.startup.UserManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static com.dorlevel.jkka.TestSupport.click;
import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.follow;
import static com.dorlevel.jkka.TestSupport.logIn;
import static com.dorlevel.jkka.TestSupport.stubUrl;
import static com.dorlevel.jkka.TestSupport.toast;
import static com.dorlevel.jkka.TestSupport.type;
import static com.dorlevel.jkka.TestSupport.useStub;
import static com.dorlevel.jkka.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Logs in through the login screen and waits for its answer. */
    private LoginActivity logInAs(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_login_account, account);
        type(login, R.id.edt_login_password, password);
        // Clears earlier toasts so that waitFor stops on this login's answer and not on a leftover
        // one.
        ShadowToast.reset();
        click(login, R.id.btn_login);
        waitFor(() -> toast() != null);
        return login;
    }

    @Test
    public void loginSavesTheUserAndReturnsToTheAskingScreen() throws Exception {
        useStub();
        LoginActivity login = logInAs("doctor01", "123456");
        assertEquals("登录成功", toast());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = UserManage.getUserInfo(context());
        assertTrue(UserManage.hasUserInfo(context()));
        assertEquals("U1001", user.getUserId());
        assertEquals("张医生", user.getUserName());
        assertFalse(user.getSecurityUToken().isEmpty());
        // Scans every stored preference value, so the plain password must not be saved under any
        // key.
        assertFalse(context().getSharedPreferences("jkkuserInfo", 0).getAll().containsValue("123456"));
    }

    @Test
    public void wrongPasswordOrNoServiceKeepsTheUserLoggedOut() throws Exception {
        useStub();
        LoginActivity login = logInAs("doctor01", "654321");
        assertEquals("账号或密码错误", toast());
        assertFalse(login.isFinishing());
        assertFalse(UserManage.hasUserInfo(context()));

        // Binds a free port and closes it at once, so the address points at a port with nothing
        // listening and the connection is refused instead of timing out.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AppConfigCache.setWs_url1(context(), "http://127.0.0.1:" + closed.getLocalPort() + "/httpapi/services.ashx");
        logInAs("doctor01", "123456");
        assertTrue(toast().startsWith("无法连接服务器"));
        assertFalse(UserManage.hasUserInfo(context()));
    }

    @Test
    public void settingsSaveTheAddressesThatTheNextLoginUses() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The addresses are typed into the fields rather than set through AppConfigCache, so only
        // the save button can store them.
        type(settings, R.id.edt_ws_url1, stubUrl("/httpapi/services.ashx"));
        type(settings, R.id.edt_ws_url6, stubUrl("/aliyun/httpapi/services.ashx"));
        click(settings, R.id.btn_setting_save);
        assertEquals(stubUrl("/aliyun/httpapi/services.ashx"), AppConfigCache.getWs_url6(context()));
        // A different account logs in with only the saved addresses in place, which shows that the
        // next login reads what the settings screen stored.
        logInAs("doctor02", "abc888");
        assertEquals("U1002", UserManage.getUserInfo(context()).getUserId());

        // Leaving the settings screen is expected to open the navigation screen.
        settings.onBackPressed();
        follow(settings, OnlineNavigationActivity.class);
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.btn_logout);
        assertFalse(UserManage.hasUserInfo(context()));
        // getUserInfo is still expected to return an object after logout, with its token cleared
        // to empty text.
        assertEquals("", UserManage.getUserInfo(context()).getSecurityUToken());
    }
}
