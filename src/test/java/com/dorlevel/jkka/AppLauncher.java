/*
 * Finds the launcher activity through the package manager instead of naming it, builds it with
 * that launcher intent, and prints its title, its navigation list entries and three button labels
 * to standard output. It asserts nothing, so it fails only if a lookup or cast throws.
 */
package com.dorlevel.jkka;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Starts the app in its host (Robolectric): the manifest's MAIN/LAUNCHER activity with the real
 * Application, and prints what the first screen shows. Kept out of the default test run:
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the package declares no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The component is set on the same intent, so the activity receives the launcher's action
        // and category along with its class.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
                main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + launcher.activityInfo.name + ", application "
                + RuntimeEnvironment.getApplication().getClass().getName() + ")");
        ListView list = (ListView) activity.findViewById(R.id.lst_online_navigation);
        // The null check lets the loop print nothing when the screen leaves its list without an
        // adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(i);
            System.out.println((i + 1) + ". " + item.get("title") + " [" + item.get("fun_version") + "] " + item.get("description"));
        }
        for (int id : new int[]{R.id.btn_nav1, R.id.btn_nav2, R.id.btn_nav4}) {
            System.out.println("[" + ((TextView) activity.findViewById(id)).getText() + "]");
        }
    }
}
