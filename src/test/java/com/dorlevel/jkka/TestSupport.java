package com.dorlevel.jkka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.EditText;

import com.arcsoft.arcface.activity.FaceChooseActivity;
import com.dorlevel.jkka.personCert.SuiFangActivity;
import com.dorlevel.jkka.sqlite.DatabaseHelper;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.startup.UserManage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stand-in server of stubs/, and driving screens as a user does. */
public class TestSupport {
    public static final File STORAGE = new File("target/stub-oss");

    /** Port of the stand-in server, started once per test run as the README starts it. */
    public static synchronized int stubPort() throws Exception {
        if (System.getProperty("stub.port") == null) {
            final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/StubServer.java", "0", "stubs", STORAGE.getPath()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            assertNotNull("stand-in server did not start", line);
            System.setProperty("stub.port", line.replace("port ", ""));
        }
        return Integer.parseInt(System.getProperty("stub.port"));
    }

    public static String stubUrl(String path) throws Exception {
        return "http://127.0.0.1:" + stubPort() + path;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points ws_url1 and ws_url6 at the stand-in, as the settings screen does. */
    public static void useStub() throws Exception {
        AppConfigCache.setWs_url1(context(), stubUrl("/httpapi/services.ashx"));
        AppConfigCache.setWs_url6(context(), stubUrl("/aliyun/httpapi/services.ashx"));
    }

    public static void logIn() throws Exception {
        useStub();
        assertEquals(1, UserManage.login("doctor01", "123456", context()));
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the visit table T_JKK_XX, in id order. */
    public static List<ContentValues> rows() {
        SQLiteDatabase db = new DatabaseHelper(context()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from T_JKK_XX order by id", null);
        List<ContentValues> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }

    public static JSONObject content(ContentValues row) throws Exception {
        return new JSONObject(row.getAsString("content"));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts a visit for one person from the face-check screen, as a worker does. */
    public static SuiFangActivity startVisit(final FaceChooseActivity face, String name, String sfz) throws Exception {
        type(face, R.id.edt_face_xingming, name);
        type(face, R.id.edt_face_sfz, sfz);
        click(face, R.id.btn_face_start);
        waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
        return follow(face, SuiFangActivity.class);
    }

    public static SuiFangActivity startVisit(String name, String sfz) throws Exception {
        return startVisit(Robolectric.buildActivity(FaceChooseActivity.class).setup().get(), name, sfz);
    }

    /** A new visit with the hypertension section checked and filled enough to be saved. */
    public static SuiFangActivity hypertensionVisit() throws Exception {
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        ((CheckBox) visit.findViewById(R.id.ckb_gxy_suifang)).setChecked(true);
        type(visit, R.id.edt_shousuoya, "130");
        type(visit, R.id.edt_shuzhangya, "85");
        type(visit, R.id.edt_gxy_cicisuifangfenlei, "1 控制满意");
        return visit;
    }

    /** Opens the medication form through the add button's popup menu. */
    public static AlertDialog medicalForm(SuiFangActivity visit, int menuItem) {
        click(visit, R.id.btn_add_medical);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == menuItem) {
                menu.performItemClick(null, i, menuItem);
            }
        }
        idle();
        return dialog();
    }

    /** Adds a medication as the worker enters it in the medication form. */
    public static void addMedical(AlertDialog form, String name, String usage, String dosage) {
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.edt_medical_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_medical_usage)).setText(usage);
        ((EditText) form.findViewById(R.id.edt_medical_dosage)).setText(dosage);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Stores a visit row as the visit form does, with the given content. */
    public static void storeVisit(String name, String content) {
        SQLiteDatabase db = new DatabaseHelper(context()).getWritableDatabase();
        db.execSQL("insert into T_JKK_XX (content,x_date,owner,xm,sfz) values (?,?,?,?,?)",
                new Object[]{content, "2026-12-01 09:00:00", "U1001", name, "110101199001011234"});
        db.close();
    }

    /** Asserts that the activity started the given screen, and starts it with that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
