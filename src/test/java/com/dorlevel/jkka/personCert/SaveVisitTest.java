package com.dorlevel.jkka.personCert;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.dorlevel.jkka.R;
import com.dorlevel.jkka.crash.GlobalVariable4Shualian;
import com.dorlevel.jkka.util.AesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dorlevel.jkka.TestSupport.click;
import static com.dorlevel.jkka.TestSupport.content;
import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.dialog;
import static com.dorlevel.jkka.TestSupport.follow;
import static com.dorlevel.jkka.TestSupport.hypertensionVisit;
import static com.dorlevel.jkka.TestSupport.rows;
import static com.dorlevel.jkka.TestSupport.startVisit;
import static com.dorlevel.jkka.TestSupport.toast;
import static com.dorlevel.jkka.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveVisitTest {
    private static final String KEY = "AES_KEY_16_CHARS";

    @Test
    public void visitWithMissingValuesIsRefusedWithEachMessage() throws Exception {
        SuiFangActivity visit = startVisit("王五", "110101199001011234");
        ((CheckBox) visit.findViewById(R.id.ckb_gxy_suifang)).setChecked(true);
        click(visit, R.id.btn_baocunbendi);
        assertEquals("高血压随访收缩压不允许空填\n高血压随访舒张压不允许空填\n高血压随访内容必须填写一项以上\n",
                shadowOf(dialog()).getMessage());
        dialog().dismiss();

        type(visit, R.id.edt_shousuoya, "130");
        type(visit, R.id.edt_shuzhangya, "85");
        type(visit, R.id.edt_gxy_cicisuifangfenlei, "1 控制满意");
        ((CheckBox) visit.findViewById(R.id.ckb_tnb_suifang)).setChecked(true);
        click(visit, R.id.btn_baocunbendi);
        assertEquals("糖尿病随访空腹血糖或者餐后血糖必须填写一项", shadowOf(dialog()).getMessage());
        assertEquals(0, rows().size());
        assertNull(shadowOf(visit).getNextStartedActivity());
    }

    @Test
    public void validVisitIsSavedWithTheIdentityEncryptedAndOpensTheLocalList() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.19);
        location.setLongitude(112.97);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        SuiFangActivity visit = hypertensionVisit();
        click(visit, R.id.btn_baocunbendi);

        List<ContentValues> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("王五", rows.get(0).getAsString("xm"));
        assertEquals("110101199001011234", rows.get(0).getAsString("sfz"));
        JSONObject content = content(rows.get(0));
        assertNotEquals("王五", content.getString("xingming"));
        assertEquals("王五", AesUtil.decrypt(content.getString("xingming"), KEY));
        assertEquals("110101199001011234", AesUtil.decrypt(content.getString("shenfenzhenghaoma"), KEY));
        assertEquals("1", content.getString("gxysfInfo_status"));
        assertEquals("130", content.getString("shousuoya"));
        assertEquals("28.19", content.getString("latitude"));
        assertEquals("112.97", content.getString("longitude"));
        assertEquals(1, content.getInt("version"));
        assertTrue(toast().startsWith("暂存数据保存成功"));
        assertEquals("", GlobalVariable4Shualian.getInstance().getXingming());
        follow(visit, LocaldataListActivity.class);
    }
}
