package com.dorlevel.jkka.sqlite;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevel.jkka.personCert.LocaldataListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.dorlevel.jkka.TestSupport.context;
import static com.dorlevel.jkka.TestSupport.rows;
import static com.dorlevel.jkka.TestSupport.storeVisit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDBTest {

    @Test
    public void versionTwoDatabaseIsUpgradedWithItsRowsKept() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("JKK"), null);
        old.execSQL("create table T_JKK_XX(id integer primary key autoincrement, title varchar(2000),"
                + " x_date varchar(20), owner varchar(20), img_z BLOB, img_f BLOB, img_t BLOB, img_r BLOB)");
        old.execSQL("insert into T_JKK_XX(title,x_date,owner) values ('{\"xiangshidu\":\"-2\"}','2019-06-25 10:00:00','U1001')");
        old.setVersion(2);
        old.close();

        assertEquals(1, LocalDB.getRecordCount(context()));
        List<ContentValues> rows = rows();
        assertEquals("{\"xiangshidu\":\"-2\"}", rows.get(0).getAsString("content"));
        assertEquals("U1001", rows.get(0).getAsString("owner"));
        List<Map<String, String>> listed = LocaldataListActivity.getData(context());
        assertEquals("-2", listed.get(0).get("xiangshidu"));
        assertEquals(3, new DatabaseHelper(context()).getReadableDatabase().getVersion());
    }

    @Test
    public void failedUpgradeKeepsTheOldVersionAndLeavesNoHalfTable() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("JKK"), null);
        old.setVersion(2);
        old.close();

        assertThrows(SQLException.class, () -> LocalDB.getRecordCount(context()));
        old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("JKK"), null);
        assertEquals(2, old.getVersion());
        assertFalse(DatabaseHelper.tabbleIsExist("T_JKK_XX2", old));
    }

    @Test
    public void resetEmptiesTheTableAndTheCountFollows() {
        storeVisit("王五", "{}");
        storeVisit("赵六", "{}");
        LocalDB.creatTable(context());
        assertEquals(2, LocalDB.getRecordCount(context()));
        LocalDB.reCreateTable(context());
        assertEquals(0, LocalDB.getRecordCount(context()));
        DatabaseHelper helper = new DatabaseHelper(context());
        assertTrue(DatabaseHelper.tabbleIsExist("T_JKK_XX", helper.getReadableDatabase()));
        assertFalse(DatabaseHelper.tabbleIsExist("T_OTHER", helper.getReadableDatabase()));
        assertFalse(DatabaseHelper.tabbleIsExist(null, helper.getReadableDatabase()));
    }

    @Test
    public void missingTableIsCreatedAgainAndTakesARow() {
        new DatabaseHelper(context()).getWritableDatabase().execSQL("drop table T_JKK_XX");
        LocalDB.creatTable(context());
        assertTrue(DatabaseHelper.tabbleIsExist("T_JKK_XX", new DatabaseHelper(context()).getReadableDatabase()));
        storeVisit("王五", "{}");
        assertEquals(1, LocalDB.getRecordCount(context()));
    }
}
