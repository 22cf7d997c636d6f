/*
 * Caches the photo-print catalog of sizes, papers and goods in print.db. clearGoodsData empties
 * the three tables, and updateGoodsData refills them from a parser in one transaction. Clearing
 * first is needed because goods_id is a primary key, so re-inserting existing goods would fail and
 * roll back the whole refill. The query methods return sizes or papers of one type in order_num
 * order and look up a goods row by print, size and paper ids. Read and write handles are opened
 * lazily and kept until close().
 */
package com.ixvetro.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.PhotoPaper;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.util.json.GoodsDataJSONParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GoodsDao {
	private SQLiteDatabase wdb;
	private SQLiteDatabase rdb;
	final String INSERT_SIZE_SQL = "insert into p_size(size_id,size_name,min_width,min_height,size_type,order_num) "
			+ "values(?,?,?,?,?,?)";
	final String INSERT_PAPER_SQL = "insert into p_paper(paper_id, paper_name, paper_type, order_num) "
			+ "values(?,?,?,?)";
	/**
	 * goods_name comes before goods_id here; the Object array in updateGoodsData has to follow
	 * this same order.
	 */
	final String INSERT_PHOTO_SQL = "insert into p_goods(goods_name,goods_id,  size_id,paper_id,print_id,price) "
			+ "values(?,?,?,?,?,?)";
	/**
	 * Rows are sorted by order_num ascending; rows with equal order_num come back in no fixed
	 * order.
	 */
	final String QUERY_SIZE_SQL = "select * from p_size  where size_type=? order by order_num";
	final String QUERY_PAPER_SQL = "select * from p_paper  where paper_type=? order by order_num";
	final String QUERY_GOODS_SQL = "select * from p_goods where print_id=? and size_id=? and paper_id=?";

	final String DELETE_SIZE_SQL = "delete  from p_size";
	final String DELETE_PAPER_SQL = "delete  from p_paper";
	final String DELETE_GOODS_SQL = "delete  from p_goods";
	private DataBaseHelper dbHelper;

	public GoodsDao(final Context context) {
		dbHelper = new DataBaseHelper(context, "print.db", 2);
	}

	// 清除尺寸、相纸、商品表
	public void clearGoodsData() {
		if (wdb == null)
			wdb = dbHelper.getWritableDatabase();
		// The three deletes commit together or not at all: on an exception the stack trace is
		// printed and endTransaction runs without setTransactionSuccessful, so the old rows stay.
		wdb.beginTransaction();
		try {
			wdb.execSQL(DELETE_SIZE_SQL);
			wdb.execSQL(DELETE_PAPER_SQL);
			wdb.execSQL(DELETE_GOODS_SQL);
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}

	// 插入解析出的货品数据，失败回滚时返回false
	public boolean updateGoodsData(GoodsDataJSONParser parser) {

		if (wdb == null)
			wdb = dbHelper.getWritableDatabase();
		// All sizes, papers and goods are inserted in one transaction; any failure, such as a
		// duplicate goods_id, undoes every insert from this call.
		wdb.beginTransaction();
		try {
			List<PhotoSize> sizes = parser.getSizes();
			for (PhotoSize size : sizes) {
				wdb.execSQL(INSERT_SIZE_SQL, new Object[] { size.getSizeId(),
						size.getSizeName(), size.getMinPixelWidth(),
						size.getMinPixelHeight(), size.getSizeType(),
						size.getOrderNum() });
			}
			Log.i("PhotoTypeSelect", "paper:" + parser.getPapers().size());
			List<PhotoPaper> papers = parser.getPapers();
			for (PhotoPaper paper : papers) {
				wdb.execSQL(INSERT_PAPER_SQL,
						new Object[] { paper.getPaperId(), paper.getPaperName(),
								paper.getType(), paper.getOrderNum() });
			}
			Log.i("PhotoTypeSelect", "goods:" + parser.getGoods().size());
			List<PhotoGoods> goods = parser.getGoods();
			for (PhotoGoods good : goods) {
				wdb.execSQL(INSERT_PHOTO_SQL,
						new Object[] { good.getGoodsName(), good.getGoodsId(),
								good.getSizeId(), good.getPaperId(),
								good.getPrintId(), good.getPrice() });
			}
			wdb.setTransactionSuccessful();
			// The finally block still runs after this return, so endTransaction commits before the
			// caller sees true.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
		// Reached only after an exception, once the rollback has been done in finally.
		return false;
	}

	// 按尺寸类型获取尺寸，按order_num排序
	public List<PhotoSize> getPhotoSize(int type) {
		if (rdb == null)
			rdb = dbHelper.getReadableDatabase();
		Cursor sizeCursor = rdb.rawQuery(QUERY_SIZE_SQL,
				new String[] { type + "" });
		Log.i("goodsDao", sizeCursor.getCount() + "");
		// The capacity of 8 is only an initial size; the list grows if more sizes match.
		List<PhotoSize> sizes = new ArrayList<PhotoSize>(8);
		while (sizeCursor.moveToNext()) {
			PhotoSize size = new PhotoSize();
			size.setSizeId(sizeCursor.getLong(sizeCursor.getColumnIndex("size_id")));
			size.setSizeName(sizeCursor.getString(sizeCursor.getColumnIndex("size_name")));
			size.setSizeType(sizeCursor.getInt(sizeCursor.getColumnIndex("size_type")));
			size.setOrderNum(sizeCursor.getInt(sizeCursor.getColumnIndex("order_num")));
			size.setMinPixelWidth(sizeCursor.getInt(sizeCursor.getColumnIndex("min_width")));
			size.setMinPixelHeight(sizeCursor.getInt(sizeCursor.getColumnIndex("min_height")));
			sizes.add(size);
		}
		sizeCursor.close();
		return sizes;
	}

	/**
	 * Filters by paper_type, but only paper_id, paper_name and order_num are copied into each
	 * PhotoPaper.
	 */
	public List<PhotoPaper> getPhotoPaper(int type) {
		if (rdb == null)
			rdb = dbHelper.getReadableDatabase();
		Cursor paperCursor = rdb.rawQuery(QUERY_PAPER_SQL,
				new String[] { type + "" });
		List<PhotoPaper> papers = new ArrayList<PhotoPaper>();
		while (paperCursor.moveToNext()) {
			PhotoPaper paper = new PhotoPaper();
			paper.setPaperId(paperCursor.getLong(paperCursor.getColumnIndex("paper_id")));
			paper.setPaperName(paperCursor.getString(paperCursor.getColumnIndex("paper_name")));
			paper.setOrderNum(paperCursor.getInt(paperCursor.getColumnIndex("order_num")));
			papers.add(paper);
		}
		paperCursor.close();
		return papers;
	}

	// 根据冲印id、尺寸id、相纸id获取商品
	public PhotoGoods getGoods(long printId, long sizeId, long paperId) {
		if (rdb == null)
			rdb = dbHelper.getReadableDatabase();
		// The values must be bound in the order of the placeholders: print_id, then size_id, then
		// paper_id.
		Cursor cursor = rdb.rawQuery(QUERY_GOODS_SQL, new String[] {
				printId + "", sizeId + "", paperId + "" });
		// Only the first matching row is returned; null is returned when no goods row matches all
		// three ids.
		if (cursor.moveToNext()) {
			PhotoGoods goods = new PhotoGoods();
			goods.setGoodsId(cursor.getLong(cursor.getColumnIndex("goods_id")));
			goods.setPaperId(cursor.getLong(cursor.getColumnIndex("paper_id")));
			goods.setPrintId(cursor.getLong(cursor.getColumnIndex("print_id")));
			goods.setSizeId(cursor.getLong(cursor.getColumnIndex("size_id")));
			goods.setGoodsName(cursor.getString(cursor.getColumnIndex("goods_name")));
			goods.setPrice(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex("price"))));
			cursor.close();
			return goods;
		}
		cursor.close();
		return null;

	}

	public void close() {
		if (wdb != null)
			wdb.close();
		if (rdb != null)
			rdb.close();
	}
}
