/*
 * Holds the logged-in member for the whole process and, when the process starts, copies the
 * bundled region.db asset into the app's files directory once. isLogin is true only after
 * setUserInfo has been given a non-null value, and getUserInfo never returns null.
 */
package com.ixvetro.app;

import android.app.Application;

import com.ixvetro.app.pojo.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用全局状态：当前登录的会员
 */
public class AppContext extends Application {

	private UserInfo userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		copyRegionDatabase();
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 未登录时返回一个空的会员信息（userId 为 0）
	 */
	public UserInfo getUserInfo() {
		return userInfo == null ? new UserInfo() : userInfo;
	}

	public boolean isLogin() {
		return userInfo != null;
	}

	/**
	 * 地区数据库随应用发布在 assets 中，不存在时复制到 RegionDao 打开的位置
	 */
	private void copyRegionDatabase() {
		// The copy runs only when the file is missing, so later launches skip it.
		File db = new File("/data/data/" + getPackageName() + "/files/region.db");
		if (db.exists()) {
			return;
		}
		db.getParentFile().mkdirs();
		try (InputStream in = getAssets().open("region.db");
				OutputStream out = new FileOutputStream(db)) {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
