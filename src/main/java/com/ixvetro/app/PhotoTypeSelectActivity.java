/*
 * Loads the photo-print catalogue from the server on a background thread, stores it through
 * GoodsDao, and then builds the size and paper radio buttons from the stored data for the current
 * type. The radio listeners keep the chosen PhotoSize and PhotoPaper in fields, read from each
 * button's tag. The wrap checkbox sets isUseWrap, and only type 0 can turn it on. startPrint
 * combines the two selections with the wrapId or normalId saved by the loader, finds the matching
 * PhotoGoods and opens AlbumSelectActivity. Selections exist only after loadGoodsHandler has run
 * diplayRadios.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.custom.CustomSwitch;
import com.ixvetro.app.db.GoodsDao;
import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.PhotoPaper;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.PldHelper;
import com.ixvetro.app.util.SPUtils;
import com.ixvetro.app.util.json.GoodsDataJSONParser;

import java.io.IOException;
import java.util.List;

public class PhotoTypeSelectActivity extends BaseActivity {

	/**
	 * True only while the checkbox is checked and type is 0; startPrint uses it to choose between
	 * the stored wrapId and normalId.
	 */
	private boolean isUseWrap = false;
	private RadioGroup sizeGroup;
	private RadioGroup paperGroup;

	private LayoutInflater inflater;
	private CheckBox checkBox;
	private PhotoSize size;
	private PhotoPaper paper;

	/**
	 * Read from the "type" intent extra (default 0); the same value filters the sizes and papers
	 * read from GoodsDao.
	 */
	private int type = 0;
	private  CustomSwitch switchButton;
	
	private GoodsDao goodsDao;
	private ProgressDialog progressDialog;
	/**
	 * Set in onDestroy so that a load finishing after the screen closes does not touch the dialog
	 * or the views.
	 */
	private boolean destroyed = false;
	
	public static final int load_goods_ok = 1;
	public static final int  load_goods_error = -1;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phototype_select);
		
		setTitle("照片冲印");
		showRightButton(false);
		
		goodsDao = new GoodsDao(this);
		
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		
		Log.i("photo type" ,"type:"+type);
		
		// Stored in the static PldHelper.type so code that uses PldHelper sees the type chosen
		// here.
		PldHelper.type = type;
		checkBox = (CheckBox) findViewById(R.id.status_switch);
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type != 0){
					checkBox.setChecked(false);
					Toast.makeText(PhotoTypeSelectActivity.this, "此商品不支持塑封", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Any attempt to check the box while type is not 0 is reverted. Calling setChecked with an
		// unchanged state does not fire this listener again, so the nested setChecked(false) calls
		// do not loop.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if(isChecked){
					if (type == 0)
					isUseWrap = isChecked;
					else
						checkBox.setChecked(false);
				}else{
					isUseWrap = false;
					checkBox.setChecked(false);
				}
			}
		});

		sizeGroup = (RadioGroup) findViewById(R.id.size_radios);
		paperGroup = (RadioGroup) findViewById(R.id.paper_radios);

		sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group,
					int id) {
				// The id arrives from the group, and the button's tag holds the PhotoSize that
				// diplayRadios attached to it.
				RadioButton btn = (RadioButton) findViewById(id);
				size = (PhotoSize) btn.getTag();
			}
		});
		
		paperGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group,
					int id) {
				RadioButton btn = (RadioButton) findViewById(id);
				paper = (PhotoPaper) btn.getTag();
			}
		});
		
		inflater = getLayoutInflater();

		loadPhotoTypeRadios(); 
	}

	private void loadPhotoTypeRadios() {
		// The dialog stays up until loadGoodsHandler receives a message from the worker thread.
		progressDialog = ProgressDialog.show(this, null, "正在加载数据");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread because OkHttpUtil performs a network request.
				String result  = getDataFromServer();
				Log.i("PhotoTypeSelect","rsult:"+result);
				if(result != null &&!result.isEmpty()){
					GoodsDataJSONParser parser = new GoodsDataJSONParser();
					boolean isParse = parser.parse(result);
					Log.i("PhotoTypeSelect", "parser:"+isParse);
					if(isParse){
						// Old rows are cleared only after a successful parse, so a bad or empty
						// response leaves the previous cached catalogue in place.
						goodsDao.clearGoodsData();
						boolean isSaved = goodsDao.updateGoodsData(parser);
						// The two print ids are saved even when updateGoodsData fails; only the
						// version depends on the save.
						SPUtils.put(PhotoTypeSelectActivity.this, "wrapId", parser.getWrapId());
						SPUtils.put(PhotoTypeSelectActivity.this, "normalId", parser.getNormalId());
						//保存失败时不记版本号，下次重新获取全部数据
						if(isSaved) SPUtils.put(PhotoTypeSelectActivity.this, "dataVersion", parser.getVersion());
						
					}
				}
				// Sent in every case, including a null result or a failed parse, so the radios are
				// always built from whatever the database currently holds.
				loadGoodsHandler.sendEmptyMessage(load_goods_ok);				
			}
			
			private String getDataFromServer(){
				String stringFromServer = null;
				// Defaults to "1" when no version has been saved, so the first request always
				// carries a version number.
				String versionNum = (String) SPUtils.get(PhotoTypeSelectActivity.this, "dataVersion", "1");
				try {
					stringFromServer = OkHttpUtil.getStringFromServer("http://www.shop.example:8080/shop/get_Phone_Photos_Detail.do?versionNumber="+versionNum);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return stringFromServer;
			}
		}).start();
	}
	
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and can
	 * dismiss the dialog and add views.
	 */
	Handler loadGoodsHandler = new  Handler(){
		
		public void handleMessage(android.os.Message msg) {			
			super.handleMessage(msg);
			Log.i("photo load ", "handle message:"+msg.what);
			//界面已销毁，不再处理
			if(destroyed) return;
			switch (msg.what) {
			case load_goods_ok:
				progressDialog.dismiss();
				diplayRadios();
				break;
			
			case load_goods_error:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			
		};
	};
	
	/**
	 * Each call appends more buttons to the groups, so it must run only once per load.
	 */
	private void diplayRadios() {
		sizeGroup = (RadioGroup) findViewById(R.id.size_radios);
		paperGroup = (RadioGroup) findViewById(R.id.paper_radios);
		List<PhotoSize> sizes = goodsDao.getPhotoSize(type);
		Log.e("type sel", "size s:"+sizes.size());
		for (PhotoSize size : sizes ) {
			RadioButton btn= (RadioButton) inflater.inflate(R.layout.radio_item, null);
			btn.setTag(size);
			// Offsets keep the two groups' ids apart. For example, orderNum 3 gives id 103 for a
			// size and 203 for a paper; they stay distinct while orderNum is below 100.
			btn.setId(size.getOrderNum()+100);
			btn.setText(size.getSizeName());
			sizeGroup.addView(btn);
			
			// An empty 10×10 TextView acts as a spacer after each button.
			TextView v = new TextView(this);			
			v.setWidth(10);
			v.setHeight(10);
			sizeGroup.addView(v);
		}
		
		List<PhotoPaper> papers = goodsDao.getPhotoPaper(type);
		for (PhotoPaper paper : papers) {
			RadioButton btn  = (RadioButton) inflater.inflate(R.layout.radio_item, null);
			btn.setTag(paper);
			btn.setId(paper.getOrderNum()+200);
			btn.setText(paper.getPaperName());
			paperGroup.addView(btn);
			
			TextView v = new TextView(this);
			v.setWidth(10);
			v.setHeight(10);
			paperGroup.addView(v);
		
		}	
	}

	public void startPrint(View source) {

		long printId ;

		// Falls back to 0L when the loader has never stored the id.
		if(isUseWrap){
			printId = (Long) SPUtils.get(PhotoTypeSelectActivity.this, "wrapId", 0L);
		}else{
			printId = (Long) SPUtils.get(PhotoTypeSelectActivity.this, "normalId", 0L);
		}				
		
		// Both a size and a paper must be chosen before a goods row can be looked up.
		if (size != null && paper != null) {
			Log.i("goods data", "printId:"+printId+" sizeId:"+size.getSizeId()+" paperId:"+paper.getPaperId());
			PhotoGoods goods = getGoodsDetail(printId,size.getSizeId(),paper.getPaperId());
			if(goods == null){
				Toast.makeText(PhotoTypeSelectActivity.this, "商品数据错误", 2000).show();
			}else{
				Intent intent = new Intent();
				intent.setClass(PhotoTypeSelectActivity.this,
						AlbumSelectActivity.class);
				intent.putExtra("goods", goods);
				intent.putExtra("size", size);
				startActivity(intent);				
			}
		} else {
			Toast.makeText(this, "请选择冲印类型", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks up the row by the three ids, then copies the display names from the current selections
	 * onto it.
	 */
	private PhotoGoods getGoodsDetail(long printId, long sizeId, long paperId) {

		PhotoGoods goods = goodsDao.getGoods(printId, sizeId, paperId);	
		if(goods != null){
			goods.setPaperName(paper.getPaperName());
			goods.setSizeName(size.getSizeName());
		}else{
			goods = null;
		}		
		return goods;
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		goodsDao.close();
	}
}
