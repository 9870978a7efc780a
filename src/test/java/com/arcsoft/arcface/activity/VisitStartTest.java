/*
 * Drives the face-check screen through to the visit form under Robolectric and checks what the
 * form shows and what a local save stores. Each test builds a fresh FaceChooseActivity, types a
 * name and id number, clicks start and follows the started intent into SuiFangActivity through
 * TestSupport. When logIn runs first, the app points at the stub service and the form is expected
 * to be prefilled from it; without it only the identity is filled. Saved rows are read back with
 * rows() and content(), which parses the JSON in the content column of T_JKK_XX. State carried
 * between screens is read from the GlobalVariable4Shualian singleton.
 */
package com.arcsoft.arcface.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.jkka.R;
import com.dorlevel.jkka.crash.GlobalVariable4Shualian;
import com.dorlevel.jkka.personCert.OnlineNavigationActivity;
import com.dorlevel.jkka.personCert.SuiFangActivity;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.util.AesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import static com.dorlevel.jkka.TestSupport.click;
import static com.dorlevel.jkka.TestSupport.content;
import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.dialog;
import static com.dorlevel.jkka.TestSupport.follow;
import static com.dorlevel.jkka.TestSupport.logIn;
import static com.dorlevel.jkka.TestSupport.rows;
import static com.dorlevel.jkka.TestSupport.startVisit;
import static com.dorlevel.jkka.TestSupport.toast;
import static com.dorlevel.jkka.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitStartTest {
    /**
     * Id number for the logged-in tests; the prefilled values asserted in the first test are the
     * ones expected for this record.
     */
    private static final String KNOWN = "430102195003150021";

    /**
     * setup() runs the whole create-to-resume lifecycle, so the screen's views exist before any
     * typing or clicking.
     */
    private FaceChooseActivity faceChoose() {
        return Robolectric.buildActivity(FaceChooseActivity.class).setup().get();
    }

    /**
     * Works for any TextView subclass, including EditText, so the same helper reads both labels
     * and input fields such as height.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInVisitIsFilledWithWhatTheServiceHolds() throws Exception {
        // Must come before startVisit, because the stored user and service addresses decide
        // whether the form gets prefilled.
        logIn();
        SuiFangActivity visit = startVisit(faceChoose(), "王芳", KNOWN);
        assertEquals("王芳", text(visit, R.id.txt_xingming));
        assertEquals("男", text(visit, R.id.txt_xingbie));
        // Age is worked out from a fixed birth date against today's date, so the expected value
        // stays correct as years pass.
        assertEquals(Period.between(LocalDate.of(1950, 3, 15), LocalDate.now()).getYears() + "", text(visit, R.id.txt_nianling));
        assertEquals(KNOWN, text(visit, R.id.txt_shenfenzhenghao));
        assertEquals("???", text(visit, R.id.txt_xiangshidu));
        LinearLayout labels = (LinearLayout) visit.findViewById(R.id.ll_person_label);
        assertEquals(3, labels.getChildCount());
        assertEquals("约", ((TextView) labels.getChildAt(0)).getText());
        assertEquals("高", ((TextView) labels.getChildAt(1)).getText());
        assertEquals("老", ((TextView) labels.getChildAt(2)).getText());
        assertEquals("165", text(visit, R.id.edt_shengao));
        assertEquals("60", text(visit, R.id.edt_tizhong));
        // The body-mass index follows from the prefilled height and weight: 60 / (1.65 × 1.65) =
        // 60 / 2.7225 ≈ 22.04, shown with one decimal as 22.0.
        assertEquals("22.0", text(visit, R.id.txt_tizhizhishu));
        assertTrue(((CheckBox) visit.findViewById(R.id.ckb_congbuxiyan)).isChecked());
        ListView medicals = (ListView) visit.findViewById(R.id.lv);
        assertEquals(2, medicals.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 1, so the second
        // medication is checked without laying out the list.
        View row = medicals.getAdapter().getView(1, null, medicals);
        assertEquals("二甲双胍片", ((TextView) row.findViewById(R.id.txt_medical_name)).getText());
        assertEquals("每日 3 次", ((TextView) row.findViewById(R.id.txt_medical_usage)).getText());
        assertEquals("糖尿病", ((TextView) row.findViewById(R.id.txt_list_medical_usefor)).getText());
    }

    @Test
    public void loggedOutVisitHasTheIdentityOnlyAndSavesWithoutAPhoto() throws Exception {
        SuiFangActivity visit = startVisit(faceChoose(), "赵强", "110101199001011234");
        assertEquals("赵强", text(visit, R.id.txt_xingming));
        assertEquals("男", text(visit, R.id.txt_xingbie));
        assertEquals(0, ((LinearLayout) visit.findViewById(R.id.ll_person_label)).getChildCount());
        assertEquals("", text(visit, R.id.edt_shengao));
        assertEquals(0, ((ListView) visit.findViewById(R.id.lv)).getAdapter().getCount());

        // Saves straight to the local table; the database starts empty in each test, so the new
        // record is the first row that rows() returns in id order.
        click(visit, R.id.btn_baocunbendi);
        ContentValues row = rows().get(0);
        assertEquals("赵强", row.getAsString("xm"));
        assertNull(row.getAsByteArray("img_r"));
        // xiangshidu sits inside the JSON in the content column and has no column of its own, so
        // it is read through content(row).
        assertEquals("-2", content(row).getString("xiangshidu"));
    }

    @Test
    public void facePhotoFromTheCameraJoinsTheSession() throws Exception {
        FaceChooseActivity face = faceChoose();
        // The photo button is expected to launch the camera for a result, with EXTRA_OUTPUT naming
        // where the picture must go.
        click(face, R.id.btn_face_photo);
        ShadowActivity.IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last path segment of the output Uri is kept and placed under PATH_LXKJ_TEMP, so
        // the file lands where the session path is expected to point, as checked below.
        File photo = new File(GlobalVariable4Shualian.PATH_LXKJ_TEMP, output.getLastPathSegment());
        new FileOutputStream(photo).close(); // the camera app writes the picture there
        // Delivers RESULT_OK with the same intent; the empty file is written first so that it
        // exists when the result arrives.
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, null);

        type(face, R.id.edt_face_xingming, "钱敏");
        type(face, R.id.edt_face_sfz, "110101199001011242");
        click(face, R.id.btn_face_start);
        // Read right after click without waitFor, so this start is expected to finish on the main
        // looper during the idle that click runs.
        assertEquals("FaceChooseActivity", shadowOf(face).getNextStartedActivity().getStringExtra("DIRECTION"));
        // The session singleton keeps the photo path, sex and similarity for the screen that
        // follows.
        GlobalVariable4Shualian session = GlobalVariable4Shualian.getInstance();
        assertEquals(photo.getPath(), session.getPhoto_rl_url());
        assertEquals("女", session.getXingbie());
        assertEquals("-2", session.getXiangshidu());
    }

    @Test
    public void startIsRefusedWithoutIdentityOrWhenTheStoreIsFull() throws Exception {
        FaceChooseActivity face = faceChoose();
        // Only the name is typed and the id is left empty, so the first refusal comes from the
        // identity check.
        type(face, R.id.edt_face_xingming, "赵强");
        click(face, R.id.btn_face_start);
        assertEquals("请输入姓名和18位身份证号", toast());
        assertNull(shadowOf(face).getNextStartedActivity());

        // Marks the local store full in preferences; with both fields now valid, only this flag
        // can explain the second refusal.
        AppConfigCache.setSqlite_Is_Full(context(), "1");
        type(face, R.id.edt_face_sfz, "110101199001011234");
        click(face, R.id.btn_face_start);
        assertEquals("本地暂存数据已满，请先上传暂存数据", toast());
        assertNull(shadowOf(face).getNextStartedActivity());

        // Pressing back on the face screen is expected to open the navigation screen, and follow
        // asserts which component was started.
        face.onBackPressed();
        follow(face, OnlineNavigationActivity.class);
    }

    @Test
    public void saveAfterARefusedSaveKeepsTheServerPersonId() throws Exception {
        logIn();
        SuiFangActivity visit = startVisit(faceChoose(), "王芳", KNOWN);
        CheckBox gxy = (CheckBox) visit.findViewById(R.id.ckb_gxy_suifang);
        // Checking the hypertension section without filling its fields makes the first save fail
        // validation and show a dialog.
        gxy.setChecked(true);
        click(visit, R.id.btn_baocunbendi);
        assertEquals("数据校验", shadowOf(dialog()).getTitle());
        dialog().dismiss();
        // Unchecking the section lets the second save pass, and finding exactly one row shows that
        // the refused attempt stored nothing.
        gxy.setChecked(false);
        click(visit, R.id.btn_baocunbendi);
        List<ContentValues> rows = rows();
        assertEquals(1, rows.size());
        // parentid is stored encrypted in the content JSON, so it is decrypted with the given key
        // before it is compared with the server id.
        assertEquals("P20190001", AesUtil.decrypt(content(rows.get(0)).getString("parentid"), "AES_KEY_16_CHARS"));
    }
}
