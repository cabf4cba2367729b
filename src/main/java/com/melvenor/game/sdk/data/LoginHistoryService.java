/*
 * Reads and writes the login_history table through a ManageDatabase helper. saveOrUpdate is the
 * combined write path: it looks for a row with the same account and game name, then updates it or
 * inserts a new one, stamping last_login_time with the current milliseconds. Readers map columns
 * by position into LoginHistory in table order: id, uid, account, password, p2, game_name,
 * last_login_time. Each reading method closes its cursor before returning.
 */
package com.melvenor.game.sdk.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvenor.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登陆历史记录操作类
 */
public class LoginHistoryService {

    /**
     * One helper per service instance, and every method asks it for a writable database, the
     * queries included.
     */
    private ManageDatabase dbManager;

    public LoginHistoryService(Context context) {
        this.dbManager = new ManageDatabase(context);
    }

    /**
     * 保存登陆历史记录
     *
     * @param loginHistory
     */
    public void save(LoginHistory loginHistory) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        // id is left to autoincrement, and last_login_time is the device clock in milliseconds,
        // stored in a varchar(13) column.
        database.execSQL("insert into login_history(uid,account,password,p2,game_name,last_login_time) values(?,?,?,?,?,?)",
                new Object[]{loginHistory.getUid(), loginHistory.getAccount(), loginHistory.getPassword(), loginHistory.getP2(), loginHistory.getGameName(), System.currentTimeMillis()});
    }

    /**
     * 修改登陆历史记录
     *
     * @param loginHistory 历史登陆记录
     */
    public void update(LoginHistory loginHistory) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        // Matches on account alone, so every row with that account, across all game names, gets
        // the new password, p2, game name and timestamp.
        database.execSQL("update login_history set password=?,p2=?,game_name=?,last_login_time=?" +
                        " where account=?",
                new Object[]{loginHistory.getPassword(), loginHistory.getP2(), loginHistory.getGameName(), System.currentTimeMillis(), loginHistory.getAccount()});
    }

    /**
     * 根据账号和游戏名查找登陆历史账号信息
     *
     * @param account  用户名
     * @param gameName 游戏名
     * @return
     */
    public LoginHistory findByAccountGame(String account, String gameName) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from login_history where account=? and game_name=?",
                new String[]{account, gameName});
        // When several rows match, only the first is used.
        if (cursor.moveToNext()) {
            LoginHistory loginHistory = new LoginHistory(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)
            );
            cursor.close();
            return loginHistory;
        }
        cursor.close();
        return null;
    }

    /**
     * 根据账号查找第一条登陆历史账号信息
     *
     * @param account 用户名
     * @return
     */
    public LoginHistory findByAccount(String account) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        // Ignores the game name and returns the first matching row in the database's own order.
        Cursor cursor = database.rawQuery("select * from login_history where account=? ", new String[]{account});
        if (cursor.moveToNext()) {
            LoginHistory loginHistory = new LoginHistory(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)
            );
            cursor.close();
            return loginHistory;
        }
        cursor.close();
        return null;
    }

    /**
     * 保存更新登陆历史账号信息
     *
     * @param loginHistory 历史登陆记录
     * @throws Exception
     */
    public void saveOrUpdate(LoginHistory loginHistory) throws Exception {
        // Example: a row already exists for this account and game, and the new record has an empty
        // password. The stored password is copied in before the update. With no matching row, the
        // record is inserted as given, even with an empty password.
        LoginHistory oldLoginHistory = findByAccountGame(loginHistory.getAccount(), loginHistory.getGameName());
        if (oldLoginHistory != null) {
            if (TextUtils.isEmpty(loginHistory.getPassword())) {
                loginHistory.setPassword(oldLoginHistory.getPassword());
            }
            update(loginHistory);
        } else {
            save(loginHistory);
        }
    }

    /**
     * 根据用户名修改密码
     *
     * @param username
     * @param password
     * @throws Exception
     */
    public void updatePwd(String username, String password) throws Exception {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        // Changes the password on every row for this account, whatever the game name, and inserts
        // nothing when no row matches.
        database.execSQL("update login_history set password=? where account=?",
                new Object[]{password, username});
    }

    /**
     * 根据id查找账户信息
     *
     * @param id 用户id
     * @return
     * @throws Exception
     */
    public LoginHistory findById(Integer id) throws Exception {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        // A null id becomes the text "null", which matches no integer id.
        Cursor cursor = database.rawQuery("select * from login_history where id=?", new String[]{String.valueOf(id)});
        if (cursor.moveToNext()) {
            LoginHistory loginHistory = new LoginHistory(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)
            );
            cursor.close();
            return loginHistory;
        }
        cursor.close();
        return null;
    }

    /**
     * 根据id删除用户历史登陆账号信息
     *
     * @param ids
     */
    public void delete(Integer... ids) {
        // An empty call does nothing. Otherwise one placeholder is built per id, so three ids give
        // in(?,?,?) once the trailing comma is removed.
        if (ids.length > 0) {
            StringBuilder sql = new StringBuilder();
            for (Integer id : ids) {
                sql.append('?').append(',');
            }
            sql.deleteCharAt(sql.length() - 1);
            SQLiteDatabase database = dbManager.getWritableDatabase();
            database.execSQL("delete from login_history where id in(" + sql + ")", ids);
        }
    }

    /**
     * 查询所有登陆历史账号信息
     *
     * @return
     * @throws Exception
     */
    public List<LoginHistory> getAll() throws Exception {
        List<LoginHistory> lists = new ArrayList<LoginHistory>();
        SQLiteDatabase database = dbManager.getWritableDatabase();
        // Most recently used accounts come first. last_login_time is stored as text, but
        // millisecond values of equal digit count sort the same as numbers.
        Cursor cursor = database.rawQuery("select * from login_history h order by h.last_login_time desc", new String[]{});
        while (cursor.moveToNext()) {
            lists.add(new LoginHistory(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)
            ));
        }
        cursor.close();
        return lists;
    }

    /**
     * 获取表记录数
     *
     * @return
     */
    public long getCount() {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        Cursor cursor = database.rawQuery("select count(*) from login_history", null);
        long count = 0;
        // count(*) returns exactly one row, so moving to the last row reads that row.
        if (cursor.moveToLast()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

}
