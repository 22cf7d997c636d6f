/*
 * Defines the schema of the local print database and creates its six tables the first time the
 * file is opened. Upgrading from version 1 to 2 adds the p_set and p_user tables.
 */
package com.ixvetro.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * goods_id is the primary key, so inserting the same goods_id twice fails until the table is
	 * cleared.
	 */
	final String CREATE_GOODS_TABLE_SQL = "create table p_goods (goods_id bigint primary key ,goods_name text,size_id bigint,paper_id bigint,print_id bigint,price real)";
	final String CREATE_SIZE_TABLE_SQL = "create table p_size (id integer primary key autoincrement, size_id bigint,size_name text,min_width integer,min_height integer,size_type integer,order_num integer)";
	final String CREATE_PAPER_TABLE_SQL = "create table p_paper (id integer primary key autoincrement, paper_id bigint ,paper_name text,paper_type integer,order_num integer)";
	final String CREATE_USER_TABLE_SQL = "create table p_user (id integer primary key autoincrement,u_userid bigint,u_name text,u_pass text,u_autologin integer,u_headimg text)";
	/**
	 * memberid is stored on every cart row, so the carts of several members share one table.
	 */
	final String CREATE_CART_TABLE_SQL = "create table p_cart (cart_id integer primary key autoincrement,goods_id bigint,num integer,goods_name text,detail text,memberid bigint) ";
	final String CREATE_SET_TABLE_SQL = "create table p_set (set_id integer primary key autoincrement,path text,left integer,top integer,tmpl_id integer,rotate integer,width integer,height integer,image_width integer,image_height integer,memberid bigint)";


	public DataBaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Runs only when the database has just been created; the tables have no foreign keys, so the
	 * creation order does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DBHelper", "create tabels");
		db.execSQL(CREATE_CART_TABLE_SQL);
		db.execSQL(CREATE_PAPER_TABLE_SQL);
		db.execSQL(CREATE_GOODS_TABLE_SQL);
		db.execSQL(CREATE_SIZE_TABLE_SQL);
		db.execSQL(CREATE_SET_TABLE_SQL);
		db.execSQL(CREATE_USER_TABLE_SQL);

	}

	/**
	 * The overridden close has an empty body, so closing the helper releases nothing; the DAOs
	 * close their SQLiteDatabase objects directly.
	 */
	@Override
	public void close() {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact 1→2 step is handled; any other pair of versions leaves the schema as it
		// is.
		if (oldVersion==1&&newVersion==2){
			db.execSQL(CREATE_SET_TABLE_SQL);
			db.execSQL(CREATE_USER_TABLE_SQL);
		}

	}

}
