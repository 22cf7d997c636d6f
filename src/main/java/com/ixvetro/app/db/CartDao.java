/*
 * Reads a member's shopping-cart rows from the local print.db, joining each cart row with its
 * goods row to get the current name and price. It also looks up a single goods row, deletes one
 * cart row or a member's whole cart, and reads a saved p_set layout record. The read and write
 * handles are opened lazily on first use and kept in fields until close() is called.
 */
package com.ixvetro.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvetro.app.pojo.CartItem;
import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.PldSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartDao {
	private DataBaseHelper dbHelper;
	private SQLiteDatabase rdb;
	private SQLiteDatabase wdb;
	/**
	 * Because of the inner join, a cart row whose goods_id has no p_goods row is left out;
	 * goods_name and price come from p_goods, not from the cart's own goods_name column.
	 */
	public static final String QUERY_CART_SQL = "select g.goods_id,g.price,c.num,g.goods_name,c.cart_id,c.detail from "
			+ "p_cart c join p_goods g on g.goods_id = c.goods_id where c.memberid=?";
	public static final String QUERY_CART_DETAIL = "select detail,goods_id from p_cart";
	public static final String DEL_CART_SQL = "delete from p_cart where cart_id=?";
	public static final String QUERY_GOOD_SQL = "select goods_id,price,goods_name from p_goods where goods_id=?";
	public static final String QUERY_SET_SQL = "select * from p_set where set_id=?";

	public CartDao(Context context) {
		dbHelper = new DataBaseHelper(context, "print.db", 2);
	}

	// 查询会员的购物车商品，返回一个列表
	public List<CartItem> getCartItem(long memberid) {
		if (rdb == null)
			rdb = dbHelper.getReadableDatabase();
		// The member id is bound as its decimal string, e.g. 42 becomes "42", and SQLite compares
		// it against the bigint memberid column.
		Cursor cursor = rdb.rawQuery(QUERY_CART_SQL,
				new String[] { memberid + "" });
		List<CartItem> result = new ArrayList<CartItem>();
		while (cursor.moveToNext()) {
			CartItem cartItem = new CartItem();
			cartItem.setGoodsId(cursor.getLong(cursor.getColumnIndex("goods_id")));
			cartItem.setGoodsName(cursor.getString(cursor
					.getColumnIndex("goods_name")));
			cartItem.setNum(cursor.getInt(cursor.getColumnIndex("num")));
			// The price column is real, so it is read as a double and turned into a BigDecimal
			// with BigDecimal.valueOf, e.g. 12.5 gives 12.5.
			cartItem.setPrice(BigDecimal.valueOf(cursor.getDouble(cursor
					.getColumnIndex("price"))));
			cartItem.setCartId(cursor.getInt(cursor.getColumnIndex("cart_id")));
			cartItem.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
			result.add(cartItem);
		}
		cursor.close();
		return result;
	}

	// 删除购物车商品
	public void delCartItem(int cartid) {
		if (wdb == null)
			wdb = dbHelper.getWritableDatabase();
		wdb.execSQL(DEL_CART_SQL, new Object[] { cartid });
	}

	public PhotoGoods getPhotoGoods(long goodsId) {
		if (rdb == null)
			rdb = dbHelper.getReadableDatabase();
		Cursor cursor = rdb.rawQuery(QUERY_GOOD_SQL,
				new String[] { goodsId + "" });
		// Only the first matching row is used; when no goods row matches, the cursor is closed and
		// null is returned.
		if (cursor.moveToNext()) {
			PhotoGoods goods = new PhotoGoods();
			goods.setGoodsId(cursor.getLong(cursor.getColumnIndex("goods_id")));
			goods.setGoodsName(cursor.getString(cursor
					.getColumnIndex("goods_name")));
			goods.setPrice(BigDecimal.valueOf(cursor.getDouble(cursor
					.getColumnIndex("price"))));
			cursor.close();
			return goods;
		}
		cursor.close();
		return null;
	}

	// 清空相应人的购物车和set记录
	public void clearCart(long memberid) {
		if (wdb == null)
			wdb = dbHelper.getWritableDatabase();
		// The two deletes run as separate statements with no transaction, so if the second one
		// throws, the cart rows are already gone.
		wdb.execSQL("delete from p_cart where memberid=?", new String[] { "" + memberid });
		wdb.execSQL("delete from p_set where memberid=?", new String[] { ""+memberid });

	}

	// 获取set记录
	public PldSet getPldSet(int id) {
		if (rdb == null)
			rdb = dbHelper.getReadableDatabase();
		Cursor cur = rdb.rawQuery(QUERY_SET_SQL, new String[] { "" + id });
		cur.moveToFirst();
		PldSet set = new PldSet();
		set.templateId = cur.getInt(cur.getColumnIndex("tmpl_id"));
		set.left = cur.getInt(cur.getColumnIndex("left"));
		set.top = cur.getInt(cur.getColumnIndex("top"));
		set.path = cur.getString(cur.getColumnIndex("path"));
		set.rotate = cur.getInt(cur.getColumnIndex("rotate"));
		set.width = cur.getInt(cur.getColumnIndex("width"));
		set.height = cur.getInt(cur.getColumnIndex("height"));
		set.imageWidth = cur.getInt(cur.getColumnIndex("image_width"));
		set.imageHeight = cur.getInt(cur.getColumnIndex("image_height"));
		cur.close();
		return set;
	}

	/**
	 * Closes only the handles this instance actually opened.
	 */
	public void close() {
		if (rdb != null)
			rdb.close();

		if (wdb != null)
			wdb.close();
	}

}
