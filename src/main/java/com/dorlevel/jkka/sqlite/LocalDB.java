/*
 * Static entry points that each build a fresh DatabaseHelper, open the database, run one operation
 * on T_JKK_XX and close the connection before returning. creatTable adds the table only when it is
 * missing. reCreateTable drops and recreates it, so every record is lost. getRecordCount returns
 * the row count. Failures while creating or recreating are shown as a short toast instead of being
 * thrown.
 */
package com.dorlevel.jkka.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class LocalDB {
    //创建表
    public static void creatTable(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Opening the database already runs DatabaseHelper.onCreate on a new file, so the check
        // below matters when that creation failed or the table was dropped.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        //判断表是否存在
        if (!DatabaseHelper.tabbleIsExist("T_JKK_XX", db)) {
            // tabbleIsExist closed the first connection, so a new one is opened for the create.
            db = dbHelper.getWritableDatabase();
            try {
                db.execSQL("create table T_JKK_XX(" +
                        "id integer primary key autoincrement," +
                        "content varchar(2000)," +
                        "x_date varchar(20)," +
                        "owner varchar(20)," +
                        "xm varchar(10)," +
                        "sfz varchar(18)," +
                        "img_z BLOB," +
                        "img_f BLOB," +
                        "img_t BLOB," +
                        "img_r BLOB)");
            } catch (Exception e) {
                Toast.makeText(context, "数据库初始化失败", Toast.LENGTH_SHORT).show();
            } finally {
                db.close();
            }
        }
    }

    //表重建
    public static void reCreateTable(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // getReadableDatabase normally returns a writable connection, which the drop and create
        // below need.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            db.execSQL("drop table if exists T_JKK_XX");
            db.execSQL("create table T_JKK_XX(" +
                    "id integer primary key autoincrement," +
                    "content varchar(2000)," +
                    "x_date varchar(20)," +
                    "owner varchar(20)," +
                    "xm varchar(10)," +
                    "sfz varchar(18)," +
                    "img_z BLOB," +
                    "img_f BLOB," +
                    "img_t BLOB," +
                    "img_r BLOB)");
        } catch (Exception e) {
            Toast.makeText(context, "数据库重置失败", Toast.LENGTH_SHORT).show();
        } finally {
            db.close();
        }
    }

    //计算记录条数
    public static int getRecordCount(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        int count = 0;
        // There is no catch here: a query error reaches the caller after the finally block has
        // closed the cursor and the database.
        try {
            String sql = "select count(*) from T_JKK_XX";
            cursor = db.rawQuery(sql, null);
            // count(*) yields one row; count keeps its 0 only if no row comes back.
            if (cursor.moveToNext())
                count = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return count;
    }

    //电子档案数据库测试
    private boolean checkdb(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            db.rawQuery("select xingming from T_JKK_XX where id=0", null);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            db.close();
        }
    }
}
