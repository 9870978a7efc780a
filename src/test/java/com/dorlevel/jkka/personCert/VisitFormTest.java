package com.dorlevel.jkka.personCert;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.arcface.activity.FaceChooseActivity;
import com.dorlevel.jkka.R;
import com.dorlevel.jkka.crash.GlobalVariable4Shualian;
import com.dorlevel.jkka.startup.AppConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.dorlevel.jkka.TestSupport.addMedical;
import static com.dorlevel.jkka.TestSupport.click;
import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.dialog;
import static com.dorlevel.jkka.TestSupport.follow;
import static com.dorlevel.jkka.TestSupport.idle;
import static com.dorlevel.jkka.TestSupport.medicalForm;
import static com.dorlevel.jkka.TestSupport.startVisit;
import static com.dorlevel.jkka.TestSupport.toast;
import static com.dorlevel.jkka.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitFormTest {

    private int colour(SuiFangActivity visit, int id, String value) {
        type(visit, id, value);
        return ((EditText) visit.findViewById(id)).getCurrentTextColor();
    }

    private String text(SuiFangActivity visit, int id) {
        return ((TextView) visit.findViewById(id)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void measurementsAreColouredByTheirRangesAndGiveTheBmi() throws Exception {
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        int blue = context().getResources().getColor(R.color.cpb_blue);
        int accent = context().getResources().getColor(R.color.colorAccent);
        assertEquals(blue, colour(visit, R.id.edt_shousuoya, "140"));
        assertEquals(accent, colour(visit, R.id.edt_shousuoya, "141"));
        assertEquals(accent, colour(visit, R.id.edt_shuzhangya, "59"));
        assertEquals(blue, colour(visit, R.id.edt_tnb_kongfuxuetang, "6.10"));
        assertEquals(accent, colour(visit, R.id.edt_tnb_kongfuxuetang, "6.2"));
        type(visit, R.id.edt_yinjiuxianzhuang, "4");
        assertEquals(accent, colour(visit, R.id.edt_yinjiukongzhimubiao, "4"));
        assertEquals(blue, colour(visit, R.id.edt_yinjiukongzhimubiao, "3"));

        type(visit, R.id.edt_shengao, "170");
        type(visit, R.id.edt_tizhong, "65");
        assertEquals("22.5", text(visit, R.id.txt_tizhizhishu));
        type(visit, R.id.edt_tizhong, "");
        assertEquals("", text(visit, R.id.txt_tizhizhishu));
    }

    @Test
    public void pickListsFillTheirFields() throws Exception {
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        click(visit, R.id.edt_gxy_yaowufucongxing);
        assertEquals("高血压服药服从性", shadowOf(dialog()).getTitle());
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("2 间断", text(visit, R.id.edt_gxy_yaowufucongxing));

        click(visit, R.id.edt_tnb_yaowubuliangfanying);
        assertEquals("糖尿病服药不良反应", shadowOf(dialog()).getTitle());
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("2 有", text(visit, R.id.edt_tnb_yaowubuliangfanying));
        assertEquals(View.VISIBLE, visit.findViewById(R.id.ll_tnb_yaowubuliangfanying).getVisibility());

        click(visit, R.id.edt_gxy_zhengzhuang);
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(dialog()).clickOnItem(3);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2 头痛头晕、4 眼花耳鸣、", text(visit, R.id.edt_gxy_zhengzhuang));
    }

    @Test
    public void sectionCheckboxesAskBeforeTheyClearWhatWasEntered() throws Exception {
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        CheckBox gxy = (CheckBox) visit.findViewById(R.id.ckb_gxy_suifang);
        View section = visit.findViewById(R.id.ll_gxy_suifang);
        assertEquals(View.GONE, section.getVisibility());
        gxy.setChecked(true);
        assertEquals(View.VISIBLE, section.getVisibility());
        type(visit, R.id.edt_gxy_cicisuifangfenlei, "1 控制满意");
        gxy.setChecked(false);
        assertTrue(gxy.isChecked());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1 控制满意", text(visit, R.id.edt_gxy_cicisuifangfenlei));
        gxy.setChecked(false);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(gxy.isChecked());
        assertEquals(View.GONE, section.getVisibility());
        assertEquals("", text(visit, R.id.edt_gxy_cicisuifangfenlei));

        CheckBox noSmoking = (CheckBox) visit.findViewById(R.id.ckb_congbuxiyan);
        type(visit, R.id.edt_xiyanxianzhuang, "10");
        noSmoking.setChecked(true);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(noSmoking.isChecked());
        assertEquals("10", text(visit, R.id.edt_xiyanxianzhuang));
        noSmoking.setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(visit, R.id.edt_xiyanxianzhuang));
        assertEquals(View.GONE, visit.findViewById(R.id.smoke_layout).getVisibility());
    }

    @Test
    public void medicationsComeFromTheSuggestionListsAndCanBeDeleted() throws Exception {
        AppConfigCache.setMedical_gxy_names(context(), "卡托普利片,依那普利");
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        AlertDialog form = medicalForm(visit, R.id.mn_item_gxy);
        AutoCompleteTextView name = (AutoCompleteTextView) form.findViewById(R.id.edt_medical_name);
        assertEquals(2, name.getAdapter().getCount());
        assertEquals("依那普利", name.getAdapter().getItem(1));
        addMedical(form, "卡托普利片", "2", "5mg");
        addMedical(medicalForm(visit, R.id.mn_item_yds), "门冬胰岛素", "早晚注射", "12u");
        addMedical(medicalForm(visit, R.id.mn_item_tnb), "二甲双胍片", "", "500mg");
        assertEquals("用药信息不完整", toast());

        ListView list = (ListView) visit.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("每日 2 次", ((TextView) first.findViewById(R.id.txt_medical_usage)).getText());
        assertEquals("高血压", ((TextView) first.findViewById(R.id.txt_list_medical_usefor)).getText());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("早晚注射", ((TextView) second.findViewById(R.id.txt_medical_usage)).getText());

        first.findViewById(R.id.img_delete_medical).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("门冬胰岛素", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("medical_name"));
    }

    @Test
    public void exitDuringASessionAsksAndThenClearsIt() throws Exception {
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        File temp = new File(GlobalVariable4Shualian.PATH_LXKJ_TEMP);
        assertTrue(temp.mkdirs());
        click(visit, R.id.btn_suifang_exit);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("王五"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(visit).getNextStartedActivity());
        click(visit, R.id.btn_suifang_exit);
        press(AlertDialog.BUTTON_POSITIVE);
        follow(visit, OnlineNavigationActivity.class);
        assertEquals("", GlobalVariable4Shualian.getInstance().getXingming());
        assertFalse(temp.exists());
    }

    @Test
    public void backKeepsTheSessionAndReturnsToTheFaceCheck() throws Exception {
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        click(visit, R.id.btn_back);
        follow(visit, FaceChooseActivity.class);
        assertEquals("王五", GlobalVariable4Shualian.getInstance().getXingming());
    }
}
