/*
 * Lets the user set copies for each chosen photo and then saves the order into a local SQLite
 * cart. onCreate builds one entry per path from the "list" extra: ImageSet entries with a
 * PhotoSetAdapter, or PldSet entries with a PldSetListAdapter when PldHelper.type is 2. Both
 * adapters are driven through ImageAdapterOperator. Per-item edit screens report back through
 * onActivityResult, which replaces the edited entry and recomputes the total. Submitting saves the
 * cart and opens MainActivity for a logged-in user; otherwise it tries a background login with
 * stored credentials, whose reply the handler processes before saving, or falls back to
 * LoginActivity.
 */
package com.ixvetro.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.custom.ImageAdapterOperator;
import com.ixvetro.app.custom.PhotoSetAdapter;
import com.ixvetro.app.custom.PldSetListAdapter;
import com.ixvetro.app.db.DataBaseHelper;
import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.pojo.ImageSet;
import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.pojo.PldSet;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.NetUtils;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.PldHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSetActivity extends BaseActivity{

	/**
	 * onActivityResult only acts on request SINGLE_SET_REQ_CODE, with result 1 carrying an
	 * ImageSet or result 2 carrying a PldSet.
	 */
	public static final int SINGLE_SET_REQ_CODE = 0;
	public static final int SINGLE_SET_RES_CODE = 1;
	public static final int PLD_SET_RES_CODE = 2;
	public static final int BATCH_SET_REQ_CODE = 2;
	public static final int BATCH_SET_RES_CODE = 3;
	private GridView mGridView;
	
	/**
	 * Only one of sets and pldSets is filled, chosen by PldHelper.type in onCreate; the other
	 * stays null.
	 */
	private List<ImageSet> sets;
	private List<PldSet> pldSets;
	
	private TextView numText;
	/**
	 * Total copies across all entries, recomputed after each edit; the label first shows the
	 * number of paths.
	 */
	private int num;
	private BaseAdapter adapter;
	private PhotoSize size;
	private PhotoGoods goods;
	
	
	//sql
	public static final String INSERT_CART_SQL = "insert into p_cart(goods_id,goods_name,num,detail,memberid) values(?,?,?,?,?)";
	/**
	 * The ten placeholders take the PldSet fields written by insertSet; each new row's id becomes
	 * a setId in the cart detail.
	 */
	public static final String INSERT_SET_SQL = "insert into p_set(path,left,top,tmpl_id,rotate,width,height,image_width,image_height,memberid) values(?,?,?,?,?,?,?,?,?,?)";
	public static final String LOGIN_RETURN_INFO = "ok";
	/**
	 * Handler code for a login reply; code 1 is used for network or parse failures.
	 */
	public static final int LOGIN_STATUS = 0;
	private DataBaseHelper dbHelper;
	private AppContext appContext;
	private LoginDao loginDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_set);
		setTitle("照片冲印");
		setRightText("提交 >");
		appContext = (AppContext)getApplication();
		setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A logged-in user's cart is saved at once under the current user id, and
				// MainActivity opens with index 1.
				if(appContext.isLogin()){
					long memberid = appContext.getUserInfo().getUserId();
					saveCart(memberid);
					Intent intent = new Intent();
					intent.putExtra("index", 1);
					intent.setClass(PhotoSetActivity.this, MainActivity.class);
					PhotoSetActivity.this.startActivity(intent);
					finish();
				}else{
					loginDao = new LoginDao(PhotoSetActivity.this);
					// Only the stored user with key 1 is used for the silent login; with no stored
					// user, the else branch opens LoginActivity and nothing is saved.
					if(loginDao.getUserinfo(1)!=null){
						UserInfo info = loginDao.getUserinfo(1);
						// Submission stops with a toast only when both checks report no
						// connection.
						if (!NetUtils.isConnected(PhotoSetActivity.this)&&!NetUtils.isWifi(PhotoSetActivity.this)) {
							Toast.makeText(PhotoSetActivity.this, "您的网络已断开，请检查网络", Toast.LENGTH_LONG).show();
						}else{
							final Map<String,String> ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
							new Thread(new Runnable() {						
								@Override
								public void run() {
									String res;
									try {
										res = OkHttpUtil.post("https://www.print-shop.example:8080/phone/phone_login_encryption.do", ps);
										Message msg = new Message();
										msg.what = LOGIN_STATUS;
										msg.obj = res;
										handler.sendMessage(msg);
									} catch (IOException e) {
										handler.sendEmptyMessage(1);
								}
						}
							}).start();
				}
					}else{
						Intent intent = new Intent();
						intent.setClass(PhotoSetActivity.this, LoginActivity.class);	
						PhotoSetActivity.this.startActivity(intent);
					}
			}
		}
		});
		mGridView = (GridView) findViewById(R.id.set_grid);
		List<String> list = getIntent().getStringArrayListExtra("list");
		size = (PhotoSize) getIntent().getSerializableExtra("size");
		Log.i("size--->",size.toString());
		goods = (PhotoGoods) getIntent().getSerializableExtra("goods");
		Log.i("goods--->",goods.toString());
		
		numText = (TextView) findViewById(R.id.photo_set_number);
		numText.setText(list.size()+"");
		
		TextView goodsName = (TextView) findViewById(R.id.photo_set_goods_name);
		goodsName.setText(goods.getGoodsName());
		
		// saveCart branches on the same PldHelper.type value, so it must not change between here
		// and submitting.
		if(PldHelper.type!=2){
			sets = createBaseImageSet(list);
			adapter = new PhotoSetAdapter(this, sets, mGridView, size);
			mGridView.setAdapter(adapter);
		}else{
			pldSets = createBasePldSet(list);
			Log.i("pldSets--->",pldSets+"-------------"+size);
			adapter = new PldSetListAdapter(this, pldSets, size);
			mGridView.setAdapter(adapter);
		}
		
		TextView lowNumber = (TextView) findViewById(R.id.photo_set_low_num);
		// Both adapter types implement ImageAdapterOperator, so the low-resolution count is read
		// the same way for either.
		lowNumber.setText(((ImageAdapterOperator)adapter).getDpiLowCount()+"");
		// Created last in onCreate; the save methods need it, and onDestroy closes it.
		dbHelper = new DataBaseHelper(this,"print.db",2);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		dbHelper.close();
	}

	private List<ImageSet> createBaseImageSet(List<String> paths) {
		// The capacity is size/0.7 rounded up, e.g. 7 paths give 10 slots; the list still grows if
		// needed.
		List<ImageSet> sets = new ArrayList<ImageSet>((int)Math.ceil(paths.size()/0.7));
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			sets.add(new ImageSet(path, 1));
		}
		return sets;
	}
	
	private List<PldSet> createBasePldSet(List<String> paths) {
		List<PldSet> sets = new ArrayList<PldSet>((int)Math.ceil(paths.size()/0.7));
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			PldSet set = new PldSet();
			set.originalPath = path;
			// Every PldSet starts with the size's order number as its template id.
			set.templateId = size.getOrderNum();
			sets.add(set);
		}
		return sets;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resCode, Intent intent) {
		Log.i("test", "requescode:" + requestCode + " resCode:" + resCode);
		if (requestCode == SINGLE_SET_REQ_CODE
				&& resCode == SINGLE_SET_RES_CODE) {
			// The returned entry replaces the one at "pos" (default 0); num is then summed over
			// all entries, so copies of 2, 1 and 3 show 6, and the adapter gets the list again
			// before redrawing.
			ImageSet set = (ImageSet)intent.getSerializableExtra("set");
			int pos = intent.getIntExtra("pos", 0);
			sets.set(pos, set);
			num = 0;
			for(ImageSet s:sets){
				num+=s.num;
			}
			numText.setText(num+"");
			((ImageAdapterOperator)adapter).setSets(sets);
			adapter.notifyDataSetChanged();
		}
		if (requestCode == SINGLE_SET_REQ_CODE
				&& resCode == PLD_SET_RES_CODE) {
			PldSet pldSet = (PldSet)intent.getSerializableExtra("set");
			int pos = intent.getIntExtra("pos", 0);
			pldSets.set(pos, pldSet);
			num = 0;
			for(PldSet s:pldSets){
				num+=s.num;
			}
			numText.setText(num+"");
			((ImageAdapterOperator)adapter).setSets(pldSets);
			adapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOGIN_STATUS:
					try{
					String res = msg.obj.toString();
					JSONObject obj = new JSONObject(res);
					String r = obj.getString("res");
					if(LOGIN_RETURN_INFO.equals(r)){
						// The stored user becomes the application's user before saving, because
						// insertSet reads the member id from appContext.
						UserInfo info = loginDao.getUserinfo(1);
						appContext.setUserInfo(info);
						long memberid = info.getUserId();
						saveCart(memberid);
						Intent intent = new Intent();
						intent.putExtra("index", 1);
						intent.setClass(PhotoSetActivity.this, MainActivity.class);
						PhotoSetActivity.this.startActivity(intent);
						finish();
					}else{
						//如果用户名和密码为空或者错误则直接转到登录界面，让用户重新登录
						loginDao = new LoginDao(PhotoSetActivity.this);
						// Clearing the stored user means the next submit goes straight to
						// LoginActivity.
						loginDao.ClearUserInfo();
						Intent intent = new Intent();
						intent.setClass(PhotoSetActivity.this, LoginActivity.class);
						PhotoSetActivity.this.startActivity(intent);
					}
					}catch(JSONException e){
						e.printStackTrace();
						// A reply that is not valid JSON is reported like a network error, through
						// code 1.
						handler.sendEmptyMessage(1);
					}
					break;
				case 1:
					Toast.makeText(PhotoSetActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
					break;
			}
	}
};
	
	private void saveCart(long memberid){
		if (PldHelper.type != 2) {
			savePhoto2Cart(memberid);
		} else {
			savePld2Cart(memberid);
		}
	}
	
	
	/**
	 * Each PldSet is first written to p_set. The single cart row stores a JSON array of {setId,
	 * num} as its detail and the total copies as its num, e.g. two sets with 1 and 2 copies give
	 * count 3.
	 */
	private void savePld2Cart(long memberid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		JSONArray ja = new JSONArray();
		int count = 0;
		for(PldSet set:pldSets){
			count+=set.num;
			int setId = insertSet(db,set);
			JSONObject jo = new JSONObject();
			try {
				jo.put("setId", setId);
				jo.put("num", set.num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(jo);			
		}
		Log.i("photo set","cart pld detail:"+ja.toString()+"memberid"+memberid);
		db.execSQL(INSERT_CART_SQL,new Object[]{goods.getGoodsId(),goods.getGoodsName(),count,ja.toString(),memberid});
		db.close();
	}
		
	/**
	 * Writes one p_set row tagged with the application user's id, then reads its rowid with
	 * LAST_INSERT_ROWID on the same connection and returns it as an int.
	 */
	private int insertSet(SQLiteDatabase db,PldSet set){
		long memberid = appContext.getUserInfo().getUserId();
		Log.i("pldmemberid:--->",memberid+"");
		db.execSQL(INSERT_SET_SQL,new Object[]{set.getPath(),set.left,set.top,set.templateId,set.rotate,set.width,set.height,set.imageWidth,set.imageHeight,memberid});
		Cursor cur = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cur.moveToFirst();
		int setId = cur.getInt(0);
		cur.close();
		return setId;
	}
	
	/**
	 * Photo carts write no p_set rows; the detail is a JSON array of {path, num}, and count is the
	 * sum of the copies.
	 */
	private void savePhoto2Cart(long memberid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		JSONArray ja = new JSONArray();
		for(ImageSet set:sets){
			count+=set.num;
			JSONObject jo = new JSONObject();
			try {
				jo.put("path", set.getPath());
				jo.put("num", set.num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(jo);
		}
		Log.i("photo set","cart detail:"+ja.toString()+"memberid:"+memberid);
		db.execSQL(INSERT_CART_SQL,new Object[]{goods.getGoodsId(),goods.getGoodsName(),count,ja.toString(),memberid});
		db.close();
	}
}
