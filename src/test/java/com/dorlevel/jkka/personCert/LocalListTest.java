/*
 * Exercises the list of locally stored visits. Rows reach T_JKK_XX either by saving a visit form
 * or directly through storeVisit. LocaldataListActivity is then opened, and its row views, count
 * text, delete dialog and store-full flag are checked against rows(). openRow clicks a row and
 * follows the started SuiFangActivity, so a reopened and resaved visit can be checked to update
 * its own row instead of adding one. Row views come from getView with a null convertView, except
 * in the scrolling test, which checks the list's own recycled children.
 */
package com.dorlevel.jkka.personCert;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.jkka.R;
import com.dorlevel.jkka.startup.AppConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dorlevel.jkka.TestSupport.addMedical;
import static com.dorlevel.jkka.TestSupport.click;
import static com.dorlevel.jkka.TestSupport.content;
import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.dialog;
import static com.dorlevel.jkka.TestSupport.follow;
import static com.dorlevel.jkka.TestSupport.hypertensionVisit;
import static com.dorlevel.jkka.TestSupport.idle;
import static com.dorlevel.jkka.TestSupport.medicalForm;
import static com.dorlevel.jkka.TestSupport.rows;
import static com.dorlevel.jkka.TestSupport.storeVisit;
import static com.dorlevel.jkka.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalListTest {

    private LocaldataListActivity open() {
        return Robolectric.buildActivity(LocaldataListActivity.class).setup().get();
    }

    private ListView list(LocaldataListActivity activity) {
        return (ListView) activity.findViewById(R.id.app_lst_view);
    }

    /**
     * Takes any view as root, so the same lookup works on list rows and on an activity's decor
     * view.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects the label texts in child order, so their toString can be compared as one bracketed,
     * comma-separated string.
     */
    private List<String> labels(View row) {
        LinearLayout labels = (LinearLayout) row.findViewById(R.id.ll_localdb_label);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            texts.add(((TextView) labels.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private SuiFangActivity openRow(LocaldataListActivity activity, int position) {
        ListView list = list(activity);
        // Passes the inflated row as the clicked view and uses the position as the id argument as
        // well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return follow(activity, SuiFangActivity.class);
    }

    /**
     * Requires the confirmation dialog before deleting; idle then lets work queued on the main
     * looper by the confirm finish before the caller reads rows().
     */
    private void confirmDelete(View row) {
        row.findViewById(R.id.btnDelete).performClick();
        assertEquals("确定要删除吗？", shadowOf(dialog()).getMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void storedVisitRefillsTheFormAndIsSavedOverItsRow() throws Exception {
        SuiFangActivity visit = hypertensionVisit();
        ((CheckBox) visit.findViewById(R.id.ckb_shenghuofangshizhidao)).setChecked(true);
        ((CheckBox) visit.findViewById(R.id.ckb_buyinjiu)).setChecked(true);
        // Adds one medication through the hypertension item of the popup menu; its fields reappear
        // in the stored string checked below.
        addMedical(medicalForm(visit, R.id.mn_item_gxy), "卡托普利片", "2", "5mg");
        click(visit, R.id.btn_baocunbendi);

        // Saving a new visit is expected to open the local list, and row 0 is the visit just saved
        // because the database starts empty.
        SuiFangActivity stored = openRow(follow(visit, LocaldataListActivity.class), 0);
        assertEquals("王五", text(stored.getWindow().getDecorView(), R.id.txt_xingming));
        assertEquals("130", text(stored.getWindow().getDecorView(), R.id.edt_shousuoya));
        assertEquals(View.VISIBLE, stored.findViewById(R.id.ll_gxy_suifang).getVisibility());
        assertEquals(View.VISIBLE, stored.findViewById(R.id.ll_shenghuofangshizhidao).getVisibility());
        assertTrue(((CheckBox) stored.findViewById(R.id.ckb_buyinjiu)).isChecked());
        // ckb_buyinjiu comes back checked and drink_layout is expected to stay hidden, so
        // reloading must apply the checkbox's visibility rule and not only its checked state.
        assertEquals(View.GONE, stored.findViewById(R.id.drink_layout).getVisibility());
        assertEquals(1, ((ListView) stored.findViewById(R.id.lv)).getAdapter().getCount());

        // Resaving the reopened visit must overwrite its row: the count stays one and 150 replaces
        // 130.
        type(stored, R.id.edt_shousuoya, "150");
        click(stored, R.id.btn_baocunbendi);
        List<ContentValues> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("150", content(rows.get(0)).getString("shousuoya"));
        // Medication entries are joined into one string, with fields separated by #f# and each
        // entry ended by #l#; here the fields are name, usage, dosage and a fourth field of 1.
        assertEquals("卡托普利片#f#2#f#5mg#f#1#l#", content(rows.get(0)).getString("tnb_yongyaoqingkong"));
        assertEquals("@", rows.get(0).getAsString("owner"));
        follow(stored, LocaldataListActivity.class);
    }

    @Test
    public void leavingAStoredVisitReturnsToTheList() throws Exception {
        // An empty JSON content is enough for the list to show the row and for the form to open
        // it.
        storeVisit("王五", "{}");
        SuiFangActivity stored = openRow(open(), 0);
        click(stored, R.id.btn_back);
        follow(stored, LocaldataListActivity.class);
        stored = openRow(open(), 0);
        // A fresh list is opened before the second check because follow already consumed the first
        // started intent; both the back and exit buttons are expected to return to the list.
        click(stored, R.id.btn_suifang_exit);
        follow(stored, LocaldataListActivity.class);
    }

    @Test
    public void rowsShowTheirLabelsAndTheCount() {
        // Rows carry only the fields the labels come from: a xiangshidu of -2 gives the first
        // label and any other value the second; a status of 1 adds one label per section, and when
        // both statuses are 0 a single other label appears instead.
        storeVisit("甲", "{\"xiangshidu\":\"-2\",\"gxysfInfo_status\":\"1\",\"tnbsfInfo_status\":\"0\"}");
        storeVisit("乙", "{\"xiangshidu\":\"0.93\",\"gxysfInfo_status\":\"0\",\"tnbsfInfo_status\":\"0\"}");
        storeVisit("丙", "{\"xiangshidu\":\"-2\",\"gxysfInfo_status\":\"1\",\"tnbsfInfo_status\":\"1\"}");
        LocaldataListActivity activity = open();
        ListView list = list(activity);
        // The count text reflects the three stored rows.
        assertEquals("暂存数据：3 条", text(activity.getWindow().getDecorView(), R.id.txt_localdata_count));
        assertEquals("[面访待核, 高访]", labels(list.getAdapter().getView(0, null, list)).toString());
        assertEquals("[面访成功, 无访]", labels(list.getAdapter().getView(1, null, list)).toString());
        assertEquals("[面访待核, 高访, 糖访]", labels(list.getAdapter().getView(2, null, list)).toString());
    }

    @Test
    public void fiftyRowsMarkTheStoreFullAndADeleteFreesIt() {
        // Opening the list with fifty rows is expected to set the store-full flag to 1, and
        // deleting one row is expected to reset it to 0.
        for (int i = 0; i < 50; i++) {
            storeVisit("人员" + i, "{}");
        }
        LocaldataListActivity activity = open();
        assertEquals("1", AppConfigCache.getSqlite_Is_Full(context()));
        ListView list = list(activity);
        // Position 3 holds the fourth stored record because rows are shown in insertion order;
        // after the delete, the former fifth record moves up to index 3.
        confirmDelete(list.getAdapter().getView(3, null, list));
        assertEquals(49, rows().size());
        assertEquals("人员4", rows().get(3).getAsString("xm"));
        assertEquals("暂存数据：49 条", text(activity.getWindow().getDecorView(), R.id.txt_localdata_count));
        assertEquals("0", AppConfigCache.getSqlite_Is_Full(context()));
    }

    @Test
    public void scrolledListShowsAndDeletesEachRecordsOwnRow() {
        // Thirty records numbered from 10 alternate between two similarity values, so each row
        // should show exactly one label; a recycled row that kept an old label would fail the size
        // check.
        for (int i = 10; i < 40; i++) {
            storeVisit("人员" + i, "{\"xiangshidu\":\"" + (i % 2 == 0 ? "-2" : "0.9") + "\"}");
        }
        ListView list = list(open());
        idle();
        // The list must be laid out before setSelection can scroll it and recycle rows.
        assertTrue(list.getChildCount() > 0);
        list.setSelection(10); // the rows that scroll away are handed back for reuse
        idle();
        list.setSelection(20);
        idle();
        assertTrue(list.getFirstVisiblePosition() > 10);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            row = list.getChildAt(i);
            int position = list.getFirstVisiblePosition() + i;
            // Position p shows record 10 + p because the records were inserted in order starting
            // at 10, each followed by the same id number.
            assertEquals("人员" + (10 + position) + " 110101199001011234", text(row, R.id.qyga_name));
            assertEquals(1, labels(row).size());
        }
        // The last visible row is deleted by name as displayed, so the check below fails if a
        // recycled row's delete button still acts on its earlier record.
        String deleted = text(row, R.id.qyga_name).split(" ")[0];
        confirmDelete(row);
        for (ContentValues stored : rows()) {
            assertTrue(!deleted.equals(stored.getAsString("xm")));
        }
        assertEquals(29, rows().size());
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        LocaldataListActivity activity = open();
        // Sends the back key to onKeyDown directly; the dialog title is compared with the string
        // resource rather than with literal text.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(context().getString(R.string.tc), shadowOf(dialog()).getTitle());
        assertTrue(dialog().isShowing());
    }
}
