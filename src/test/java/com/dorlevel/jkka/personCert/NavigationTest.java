/*
 * Checks the navigation screen's function list and the gates on it. The list is built from the
 * nav_item JSON in AppConfigCache, or from built-in entries when none is saved. Clicking an item
 * either starts login for a result or opens the item's url in WebViewActivity. An expired app
 * version leaves the list without an adapter and makes the nav buttons show a dialog that closes
 * the screen.
 */
package com.dorlevel.jkka.personCert;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorlevel.jkka.LoginActivity;
import com.dorlevel.jkka.R;
import com.dorlevel.jkka.startup.AppConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.dialog;
import static com.dorlevel.jkka.TestSupport.follow;
import static com.dorlevel.jkka.TestSupport.idle;
import static com.dorlevel.jkka.TestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private OnlineNavigationActivity start() {
        return Robolectric.buildActivity(OnlineNavigationActivity.class).setup().get();
    }

    private ListView list(OnlineNavigationActivity activity) {
        return (ListView) activity.findViewById(R.id.lst_online_navigation);
    }

    @Test
    public void launcherListsTheDefaultFunctionsWithTheirIcons() {
        ListView list = list(start());
        // No nav_item is saved in a fresh app, so the two built-in entries are expected, each
        // carrying its drawable id under the icon key.
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        Map<?, ?> second = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("暂存数据上传查询", first.get("title"));
        assertEquals(R.drawable.icon4, first.get("icon"));
        assertEquals("健康档案在线查询", second.get("title"));
        assertEquals(R.drawable.icon5, second.get("icon"));
    }

    @Test
    public void navConfigWithoutItemsLeavesTheListEmpty() {
        // A config without an items array and a string that is not JSON both give an empty list
        // rather than an exception.
        AppConfigCache.setNav_item(context(), "{\"version\":\"16\"}");
        assertEquals(0, list(start()).getAdapter().getCount());
        AppConfigCache.setNav_item(context(), "not json");
        assertEquals(0, list(start()).getAdapter().getCount());
    }

    @Test
    public void expiredVersionLocksTheApp() {
        AppConfigCache.setAppVersionIsExpire(context(), "1");
        OnlineNavigationActivity activity = start();
        // An expired version leaves the adapter null, not merely empty.
        assertNull(list(activity).getAdapter());
        activity.findViewById(R.id.btn_nav2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog().isShowing());
        // Confirming the dialog is expected to finish the screen; idle lets the click handler run
        // before the check.
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void functionOpensTheLoginScreenWhenLoggedOut() {
        OnlineNavigationActivity activity = start();
        // A null view is passed because the listener is expected to use only the position.
        list(activity).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login is started for a result with this request code, so the screen can act when login
        // returns.
        assertEquals(9981, login.requestCode);
    }

    @Test
    public void functionOpensItsUrlInTheWebViewWhenLoggedIn() throws Exception {
        logIn();
        // Replaces the built-in list with one item whose url points at a local port; under
        // Robolectric the WebView only records the url it is given.
        AppConfigCache.setNav_item(context(), "{\"items\":[{\"title\":\"档案\",\"picid\":\"9\",\"url\":\"http://127.0.0.1:1/page\"}]}");
        OnlineNavigationActivity activity = start();
        list(activity).performItemClick(null, 0, 0);
        WebViewActivity web = follow(activity, WebViewActivity.class);
        // WebViewActivity is expected to use the WebView itself as its content view, which makes
        // it the first child of android.R.id.content.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:1/page", shadowOf(page).getLastLoadedUrl());
        // Pressing back on the web page is expected to return to the navigation screen.
        web.onBackPressed();
        follow(web, OnlineNavigationActivity.class);
    }
}
