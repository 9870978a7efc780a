/*
 * Opens the app's SQLite file under one fixed name and keeps the T_JKK_XX record table, which
 * holds text content, a date, an owner, two short text fields and four image blobs. Android calls
 * onCreate on the first open and onUpgrade when the stored version is below the requested one. The
 * two-argument constructor requests version 3. tabbleIsExist is a static check against
 * sqlite_master that closes the connection it is given, so callers must open a new one before
 * doing more work.
 */
package com.dorlevel.jkka.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DataBaseName = "JKK";
	// 数据库版本
	private static final int VERSION = 3;

	/**
	 * The database file is always DataBaseName; only factory and version are passed on as given.
	 */
	public DatabaseHelper(Context context, String name,
						  SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DataBaseName, factory, version);
	}

	public DatabaseHelper(Context context) {
		super(context, DataBaseName, null, VERSION);
	}

    /**
     * 得到绝对路径 形如：/data/data/<packageName>/databases/<databases name>
     */
    public String getDbFilesDir(Context context) {
        // getDatabasePath only builds the path, so the file may not exist yet if no helper has
        // opened it.
        return context.getDatabasePath(DataBaseName).getAbsolutePath();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        // A failure here is printed and swallowed, so the helper still records the version as
        // created and onUpgrade will not run to repair the table; LocalDB.creatTable checks for
        // the table separately.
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
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	public DatabaseHelper(Context context, String name, int version){
	    this(context, name, null, version);
    }
	/**
	 * 数据库升级
	 * 采用重建表的方法来进行升级
	 * @param db 当前连接的数据库
	 * @param oldVersion 当前的数据库版本
	 * @param newVersion 将要升级的版本
	 * */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 3 are rebuilt; at version 3 and above there is nothing
        // to migrate.
        if (oldVersion < 3){
            // The copy maps the old title column into content and blanks xm and sfz. It inserts
            // null ids so autoincrement assigns fresh ones. The old table is dropped only after
            // the copy, and then the new table takes its name.
            try {
                // 建立一个N版本的新表
                db.execSQL("create table T_JKK_XX2(" +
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
                // 将老表中的数据导入新表中
                db.execSQL("insert into T_JKK_XX2(id,content,x_date,owner,xm,sfz,img_z,img_f,img_t,img_r)" +
                        " select null,title,x_date,owner,'','',img_z,img_f,img_t,img_r" +
                        " from T_JKK_XX");
                // 删除原来的表
                db.execSQL("drop table if exists T_JKK_XX");
                // 将新表改为原来的表
                db.execSQL("ALTER TABLE T_JKK_XX2 RENAME TO T_JKK_XX");
            }catch(SQLException e){
                e.printStackTrace();
                // 抛出后升级事务回滚，版本不变，下次打开时重新升级
                throw e;
            }
        }
	}

	/**
	 * 判断某张表是否存在，查询后会关闭传入的数据库
	 * @param tabName 表名
	 * @param m_db 要查询的数据库
	 * @return
	 */
	public static boolean tabbleIsExist(String tabName, SQLiteDatabase m_db){
		// Stays false unless the count query returns a positive count.
		boolean result = false;
		if(tabName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			// The name is trimmed and bound as a parameter, so " T_JKK_XX " matches the same table
			// as "T_JKK_XX".
			cursor = m_db.rawQuery(sql, new String[]{tabName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}

		} catch (Exception e) {
			// Any query failure reports the table as absent; the finally block still closes the
			// cursor and the database.
			return false;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			// Closes the caller's database on every path past the null check, including success; a
			// null tabName returns earlier and leaves the database open.
			m_db.close();
		}
		return result;
	}
}
