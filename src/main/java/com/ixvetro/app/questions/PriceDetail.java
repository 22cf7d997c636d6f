/*
 * Shows the print price list. Each time the screen starts, a background thread fetches the
 * size-price JSON and parses it, then posts PRICE_OK with the list or PRICE_FAIL to the handler.
 * The handler dismisses the progress dialog and either fills or refreshes the ListView. The close
 * button goes to MainActivity and the help link goes to Question, and both finish this activity.
 */
package com.ixvetro.app.questions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.BaseActivity;
import com.ixvetro.app.MainActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.pojo.PriceRowDetail;
import com.ixvetro.app.util.HttpUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceDetail extends BaseActivity {
	private ListView priceListView;
	private PriceDetailListAdapter adapter;
	private List<PriceRowDetail> mPriceRowDetail;
	private TextView helpinfo;
	private ProgressDialog progressDialog;
	private static final int PRICE_FAIL = 0;
	private static final int PRICE_OK = 1;

	/**
	 * The handler is created on the main thread, so handleMessage runs there and may touch the
	 * dialog and the ListView, which the worker thread must not do itself.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case PRICE_OK:
				PriceDetail.this.progressDialog.dismiss();
				// The list is kept in the field so updateListView can either hand it to a new
				// adapter or swap it into the existing one.
				PriceDetail.this.mPriceRowDetail = (List<PriceRowDetail>)msg.obj;
				updateListView();
				break;
			case PRICE_FAIL:
				PriceDetail.this.progressDialog.dismiss();
				Toast.makeText(PriceDetail.this, "加载冲印价格列表失败", 2000).show();
				break;
			default:
				break;
			}
			
		}

		private void updateListView() {
			// The first successful load creates and attaches the adapter. Later loads, caused by
			// onStart running again, reuse it and invalidate it so every row is rebuilt from the
			// new list.
			if(adapter == null){
				System.out.println("adapter:"+String.valueOf(mPriceRowDetail));
				adapter = new PriceDetailListAdapter(mPriceRowDetail, PriceDetail.this);
				priceListView.setAdapter(adapter);
			}else{
				adapter.setPriceRowDetails(mPriceRowDetail);
				adapter.notifyDataSetInvalidated();
			}
			
		}};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pricedetail);
		setTitle("冲印价格详单");
		showRightButton(false);
		Button close = (Button) this.findViewById(R.id.priceclose);
		priceListView = (ListView)this.findViewById(R.id.price_list);
		close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PriceDetail.this, MainActivity.class);
				PriceDetail.this.startActivity(intent);
				PriceDetail.this.finish();
			}});
		
		helpinfo = (TextView)this.findViewById(R.id.helpinfo);
		helpinfo.setOnClickListener(new questions());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because the load sits in onStart, the request repeats each time the screen becomes
		// visible again, for example after returning from another screen, not only once after
		// creation.
		getPriceRowDetail();
	}

	private void getPriceRowDetail() {
		// The dialog is assigned before the thread starts, so whichever message the handler
		// receives, it has a dialog to dismiss.
		progressDialog = ProgressDialog.show(this, null, "正在加载冲印价格列表");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					String res = HttpUtil.getRequest("http://www.printshop.example:8080/phone/phone_sizeprice.do");
					System.out.println("pricerowdetail:"+res);
					List<PriceRowDetail> PriceRowDetails = getPriceRowDetail(res);
					Message msg = new Message();
					//解析失败或失败回复时按加载失败处理
					msg.what = PriceRowDetails == null ? PRICE_FAIL : PRICE_OK;
					msg.obj = PriceRowDetails;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {   
					handler.sendEmptyMessage(PRICE_FAIL);
					e.printStackTrace();
				} catch (ExecutionException e) {
					handler.sendEmptyMessage(PRICE_FAIL);
					e.printStackTrace();
				}
			}

			// Expects an object like {"res":"success","sizeprices":[...]}. The sizeprices array is
			// read back as a string and parsed by fastjson into PriceRowDetail objects. Any other
			// res value, or a JSONException from org.json, leaves the result null.
			private List<PriceRowDetail> getPriceRowDetail(String s) {
				List<PriceRowDetail> list = null;
				try {
					JSONObject jo = new JSONObject(s);
					if(jo.getString("res").equals("success")){
						String liststr = jo.getString("sizeprices");
						
						list = JSON.parseArray(liststr, PriceRowDetail.class);
					}
				} catch (JSONException e) {
					return list;
				}
				return list;
			}}).start();
	}
	
	private class questions implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent  intent=new Intent();
			intent.setClass(PriceDetail.this, Question.class);
			startActivity(intent);
			PriceDetail.this.finish();
		}
	}




}
