/*
 * SQLiteOpenHelper for the login history database, kept in a folder under the app's files
 * directory instead of the default databases location. onCreate builds the login_history table,
 * and onUpgrade drops and rebuilds it, discarding stored rows.
 */
package com.melvenor.game.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.melvenor.game.common.util.BaiYunSDKUtil;

import java.io.File;

/**
 * 数据库登陆记录
 */
public class ManageDatabase extends SQLiteOpenHelper {

    /**
     * 数据库的名称
     */
    public static final String DB_NAME = "br_hhyxgame_sdk.db";

    public static final String DB_PATH = "db";

    /**
     * 数据库的版本
     */
    public static final int VERSION = 1;

    public ManageDatabase(Context context) {
        // Passing an absolute path as the name makes the helper open that file, so the folders
        // must exist before the database is first opened.
        super(context, getMyDatabaseName(context), null, VERSION);

    }

    private static String getMyDatabaseName(Context context) {
        String dbDir;
        boolean isSdcardEnable = false;
        String sdState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            isSdcardEnable = true;
        }
        if (isSdcardEnable) {
            dbDir = context.getFilesDir().getPath() + File.separator + BaiYunSDKUtil.FileDirName + File.separator + DB_PATH + File.separator;
        } else {
            dbDir = context.getFilesDir().getPath() + File.separator + BaiYunSDKUtil.FileDirName + File.separator + DB_PATH + File.separator;
        }

        // Creates the nested folders under the files directory on first use, because SQLite does
        // not create missing parent directories.
        File dir = new File(dbDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dbDir + "br_h_game_sdk.db";
    }

    /**
     * 数据库第一次被创建时onCreate会被调用
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id autoincrements, and the other columns are text, with last_login_time sized for a
        // 13-digit millisecond value.
        db.execSQL("CREATE TABLE IF NOT EXISTS login_history (id integer primary key autoincrement,uid varchar(32), account varchar(20), password varchar(32),p2 varchar(32),game_name varchar(60),last_login_time " + "varchar(13))");

    }

    /**
     * 如果VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change replaces the table, so raising VERSION erases saved login history.
        db.execSQL("DROP TABLE IF EXISTS login_history");
        onCreate(db);
    }
}
