/*
 * Keeps remembered login data in the p_user table of print.db. save appends a row, getUserinfo
 * returns the newest row with a given autologin flag, and ClearUserInfo deletes every row. save
 * closes the write handle and clears both handle fields, so the next call to any method opens a
 * fresh one.
 */
package com.ixvetro.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvetro.app.pojo.UserInfo;

public class LoginDao {

	public static final String INSERT_USER_SQL = "insert into p_user(u_userid,u_name,u_pass,u_autologin,u_headimg) "
			+ "values(?,?,?,?,?)";
	/**
	 * Sorting by id descending puts the most recently saved row first, and getUserinfo reads only
	 * that row.
	 */
	public static final String QUERY_USER_SQL = "select * from p_user  where u_autologin=? order by id desc";
	public static final String DELETE_USER_SQL = "delete from p_user";
	private DataBaseHelper dbHelper;
	private SQLiteDatabase rdb;
	private SQLiteDatabase wdb;

	public LoginDao(Context context) {
		super();
		dbHelper = new DataBaseHelper(context, "print.db", 2);
		Log.i("logindao--->", context.toString());
	}

	public LoginDao() {
	}

	// 清除用户的登录信息
	public void ClearUserInfo() {
		if (wdb == null)
			wdb = dbHelper.getWritableDatabase();
		// The delete runs inside a transaction; if it fails, it is rolled back and the error is
		// only printed.
		wdb.beginTransaction();
		try {
			wdb.execSQL(DELETE_USER_SQL);
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
		Log.i("clear>>>>>>>>", "清除用户的登录信息");

	}

	// 获取用户登录信息
	public UserInfo getUserinfo(int autoLogin) {
		Log.i("logindao--->", "getuserinfo");
		UserInfo user = null;
		if (rdb == null)
			rdb = dbHelper.getReadableDatabase();
		Cursor cursor = rdb.rawQuery(QUERY_USER_SQL,
				new String[] { autoLogin + "" });
		// When no row has the requested autologin value, the cursor is closed and null is
		// returned.
		if (cursor.moveToFirst()) {
			user = new UserInfo();
			user.setUserId(cursor.getLong(cursor
					.getColumnIndex("u_userid")));
			user.setUserName(cursor.getString(cursor
					.getColumnIndex("u_name")));
			user.setPwd(cursor.getString(cursor.getColumnIndex("u_pass")));
			user.setAutologin(cursor.getInt(cursor
					.getColumnIndex("u_autologin")));
			user.setHeadImg(cursor.getString(cursor.getColumnIndex("u_headimg")));
			Log.i("logindao--->", "getuserinfo:" + user.getUserName());
			cursor.close();
			return user;
		}
		Log.i("logindao>>>>", "===============");
			cursor.close();
			return null;
	}

	// 保存用户登录信息
	public void save(UserInfo user) {
		// Every call inserts a new row; older rows stay until ClearUserInfo removes them.
		Log.i("logindao--->", "save:" + user.getUserName());
		if (wdb == null)
			wdb = dbHelper.getWritableDatabase();

		// Insert errors are printed and not rethrown, so the caller cannot tell whether the row
		// was saved.
		try {
			wdb.execSQL(INSERT_USER_SQL, new Object[] {
					user.getUserId(), user.getUserName(), user.getPwd(),
					user.getAutologin(), user.getHeadImg() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wdb.close();
			// 读写共用同一个连接，关闭后下次调用时重新打开
			wdb = null;
			rdb = null;
		}
	}

}
