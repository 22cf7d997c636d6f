/*
 * Reads the region hierarchy from the p_region table of a separate region.db file: provinces are
 * rows with parent 0, and child regions are fetched by their parent id. Each query opens the
 * database, copies all matching rows into Region objects, and then closes both the cursor and the
 * database.
 */
package com.ixvetro.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvetro.app.pojo.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {
	private DataBaseHelper dbHelper;
	
	public RegionDao(Context context) {
		// An absolute file path is passed as the name; onCreate creates no p_region table, so that
		// table must already exist in this file.
		dbHelper = new DataBaseHelper(context, "/data/data/com.ixvetro.app/files/region.db", 2);
	}

	// 获取所有省份
	public List<Region> getAllProvince() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Gives the same rows as getRegionByParent(0).
		Cursor c = db.rawQuery("select * from p_region where parent=0", null);
		List<Region> rs = new ArrayList<Region>();
		while (c.moveToNext()) {
			Region r = new Region();
			r.setId(c.getInt(c.getColumnIndex("id")));
			r.setName(c.getString(c.getColumnIndex("name")));
			r.setParent(c.getInt(c.getColumnIndex("parent")));
			rs.add(r);
		}
		c.close();
		db.close();
		return rs;
	}
	
	//按父id获取地区
		public List<Region> getRegionByParent(int parent)
		{
			Log.i("region", "parent:" + parent);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select * from p_region where parent=?",
					new String[] { parent+"" });
			List<Region> rs = new ArrayList<Region>();
			while (c.moveToNext()) {
				Region r = new Region();
				r.setId(c.getInt(c.getColumnIndex("id")));
				r.setName(c.getString(c.getColumnIndex("name")));
				r.setParent(c.getInt(c.getColumnIndex("parent")));
				rs.add(r);
			}
			c.close();
			db.close();
			return rs;
		}
}
