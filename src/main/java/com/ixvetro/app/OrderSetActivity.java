/*
 * Runs checkout for the photo-print cart: it prices the cart on the server, uploads every photo,
 * submits the order and then opens payment. Network calls run on plain threads that report back
 * through one Handler using numeric message codes: 0 settle result, 1 network error, 2 uploads
 * done, 3 upload progress, 4 order created, 5 upload failed, 7 background login result. Settling
 * fills res, selectDelivery and address, which submit and the delivery spinner read later.
 * Submitting needs a successful settle first, then uploadPhoto builds printDetail, and only then
 * does submitOrder send it.
 */
package com.ixvetro.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixvetro.app.custom.DeliverySpinnerAdapter;
import com.ixvetro.app.custom.UploadFileDialog;
import com.ixvetro.app.db.CartDao;
import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.pojo.Address;
import com.ixvetro.app.pojo.CartItem;
import com.ixvetro.app.pojo.Delivery;
import com.ixvetro.app.pojo.PldSet;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.JSONUtils;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.json.SettleCartResult;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSetActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener{
	private static final String TAG="orderSettle";
	private Spinner deliverySpinner;	
	private TextView addrText;
	private TextView nameText;
	private TextView mobileText;
	private TextView goodsPriceText;
	private TextView feePriceText;
	private TextView cheapPriceText;
	private TextView factPriceText;
	private EditText cpnText;
	private Button codeButton;
	private Button submitButton;
	private TextView showV;
	/**
	 * Receiving address from the last successful settle; it is set only when the settle response
	 * carries one.
	 */
	private Address address;

	private ArrayAdapter<String> target_adapter;
	private CartDao cartDao;
	private LoginDao loginDao;

	AppContext appContext;
	private List<CartItem> cartItems;
	private UserInfo info;
	private ProgressDialog progDialog;
	/**
	 * Per-goods print detail built by the upload thread, keyed by goods id as a string;
	 * submitOrder sends it as the "detail" parameter.
	 */
	private JSONObject printDetail;
	private UploadFileDialog uploadDialog;
	/**
	 * Cancel flag shared by the UI thread and the upload thread; once true, the thread skips the
	 * remaining uploads and does not send the completion message.
	 */
	private boolean Mcancel = false;
	private Thread uploadPhotoThread;
	/**
	 * Delivery chosen on the spinner; it stays null until a settle response with deliveryId 0 and
	 * a non-empty delivery list picks the first entry.
	 */
	private Delivery selectDelivery;
	/**
	 * Last settle response without an error; submit does nothing while it is null.
	 */
	private SettleCartResult res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_set);
		setTitle("照片冲印");
		showRightButton(false);
		deliverySpinner=(Spinner)findViewById(R.id.order_delivery);
		deliverySpinner.setOnItemSelectedListener(this);
		deliverySpinner.setVisibility(View.VISIBLE);
		addrText=(TextView)findViewById(R.id.order_addr);
		nameText=(TextView)findViewById(R.id.order_buyer_name);
		mobileText=(TextView)findViewById(R.id.order_buyer_phone);
		goodsPriceText=(TextView)findViewById(R.id.order_goods_price);
		feePriceText=(TextView)findViewById(R.id.order_delivery_price);
		cheapPriceText=(TextView)findViewById(R.id.order_pmt_price);
		showV=(TextView)findViewById(R.id.showv);
		cheapPriceText.setText("0");
		factPriceText=(TextView)findViewById(R.id.order_fact_price);
		this.setBoldText(factPriceText);
		submitButton =(Button)findViewById(R.id.order_submit);
		submitButton.setOnClickListener(this);
		cpnText=(EditText)findViewById(R.id.order_code);
		codeButton=(Button)findViewById(R.id.order_use_code);
		codeButton.setOnClickListener(this);
		cartDao=new CartDao(this);
		appContext=(AppContext)getApplication();
		// The user info read here can be replaced later by message 7 after a background login.
		info=appContext.getUserInfo();
	}

	@Override
	public void onStart(){
		super.onStart();
		try {
			// Logged in: load this member's cart and settle with no delivery and no code.
			// Otherwise, if stored login row 1 exists, log in again in the background and let
			// message 7 settle. Failing both, open the login screen.
			if(appContext.isLogin()){
				long memberid=info.getUserId();
				cartItems=cartDao.getCartItem(memberid);
				// Delivery id 0 asks the server for defaults; setSettleResult then fills the
				// spinner from the returned list.
				settleOrder(0,"");
			}else{
				loginDao = new LoginDao(OrderSetActivity.this);
				if(loginDao.getUserinfo(1)!=null){
				UserInfo info=loginDao.getUserinfo(1);
				final Map<String, String> ps = HttpUtil.getBaseParamMap(
						info.getUserName(), info.getPwd());		 
				  new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							// An IOException here is dropped, so no message is sent and nothing is
							// settled.
							String res=OkHttpUtil.post("https://www.photoprint.example:8080/phone/phone_login_encryption.do", ps);		 
							 Message msg=new Message();
								msg.what = 7;
								msg.obj=res;
								handler.sendMessage(msg);	 
						
						} catch (IOException e) {}
					}
				}).start();
				}else{
				Intent intent=new Intent();
				intent.setClass(OrderSetActivity.this, LoginActivity.class);
				startActivity(intent);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies a settle response to the screen. The total paid is goods price minus discount, plus
	 * the selected delivery price unless the response says shipping is free. For example, goods
	 * 30.00, discount 5.00 and delivery 8.00 show 33.00, or 25.00 when shipping is free. Prices
	 * are only written once a delivery is selected.
	 */
	private void setSettleResult(String info){
		 // A null parse result leaves the screen unchanged.
		 SettleCartResult res=JSONUtils.json2Object(info, SettleCartResult.class);
			if(res!=null){
				if(res.getError()==null||res.getError().isEmpty()){
					this.res=res;
					// The spinner adapter is set only for the default-delivery settle (id 0), so
					// settles for another delivery or a code keep the current list and selection.
					if(this.res.getDeliveryId()==0&&this.res.getDls()!=null&&this.res.getDls().size()>0){
						this.selectDelivery=this.res.getDls().get(0);						
						deliverySpinner.setAdapter(new DeliverySpinnerAdapter(res.getDls(),this));	
					}
					if(res.getAddress()!=null){
						address=res.getAddress();
						addrText.setText(res.getAddress().getFullAddress());
						showV.setVisibility(View.VISIBLE);
						nameText.setText(res.getAddress().getReciever());
						mobileText.setText(res.getAddress().getMobile());
					}
					goodsPriceText.setText(GenericUtil.formatBigDecimal(res.getTotalGoodsPrice()));
					if(this.selectDelivery!=null){
						if(this.res.isNofee()){
							feePriceText.setText("包邮");
						}else{
							feePriceText.setText(GenericUtil.formatBigDecimal(selectDelivery.getPrice()));
						}
					}
					cheapPriceText.setText(GenericUtil.formatBigDecimal(this.res.getCheap()));
					this.setBoldText(factPriceText);
					if(this.selectDelivery!=null){
						BigDecimal realPrice=this.res.getTotalGoodsPrice().subtract(this.res.getCheap());
						if(this.res.isNofee()){
							
							factPriceText.setText(GenericUtil.formatBigDecimal(realPrice));
						}else{
							factPriceText.setText(GenericUtil.formatBigDecimal(realPrice.add(selectDelivery.getPrice())));
						}
					}
				}else{
					
					// A verification-needed error also offers to open SetPhoneChecked, finishing
					// this screen on confirm; the error toast below shows in every error case.
					if(res.getError()=="需要验证手机"||res.getError().equals("需要验证手机")){						
						  new AlertDialog.Builder(this).setTitle("手机验证").setMessage("您是否要手机验证？").setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {										
									Intent intent=new Intent();
									intent.setClass(OrderSetActivity.this, SetPhoneChecked.class);
									startActivity(intent);
									finish();									
								}
						}).setNegativeButton("取消", null).create().show();
						  
					}
					Toast.makeText(this, res.getError(),2000).show();
				}
			}
			
			
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			String code=this.cpnText.getText().toString().trim();
			// Settles again only when a delivery is already chosen and the new position has a
			// different id. This keeps re-selecting the current delivery from starting another
			// settle, and any typed code is sent along.
			if(this.selectDelivery!=null&&this.selectDelivery.getId()!=this.res.getDls().get(position).getId()){
				this.selectDelivery=this.res.getDls().get(position);
				try {
					this.settleOrder(res.getDls().get(position).getId(),code);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
		private void setBoldText(TextView view){
			view.getPaint().setFakeBoldText(true);
		}

		@Override
		public void onClick(View v) {
			// Submit needs a settle result with an address. If the session is not logged in, a
			// background login is started, but the upload below runs anyway with the current info.
			if(v.getId()==R.id.order_submit){
				if(this.res!=null){
					if(this.res.getAddress()==null){
						Toast.makeText(this, "点击选择收货地址", 2000).show();
						return;
					}
					final AppContext appContext = (AppContext)getApplication();
					if(!appContext.isLogin()){
						loginDao = new LoginDao(OrderSetActivity.this);
						if(loginDao.getUserinfo(1)!=null){
							UserInfo info=loginDao.getUserinfo(1);
							final Map<String, String> ps = HttpUtil.getBaseParamMap(
									info.getUserName(), info.getPwd());	 
							 new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											String res=OkHttpUtil.post("https://www.photoprint.example:8080/phone/phone_login_encryption.do", ps);
											 Message msg=new Message();
												msg.what = 7;
												msg.obj=res;
												handler.sendMessage(msg);	
										} catch (IOException e) {}
									}
								}).start();
						}else{
							 Intent intent=new Intent();
								intent.setClass(OrderSetActivity.this, LoginActivity.class);
								startActivity(intent);
						}
					}
					
				// The upload chain ends in message 2, which calls submitOrder.
				this.uploadPhoto(this.cartItems);
				}
			}else if(v.getId()==R.id.order_use_code){
				this.useCode();
			}
		}
		
		/**
		 * 提交订单
		 */
		private void submitOrder(){
			Log.i("OrderSet ", "submit detail:" + this.printDetail.toString());
			String code=this.cpnText.getText().toString().trim();
			
			// The base map carries the credentials; code, detail, the spinner's selected item id
			// as delivery, and the settled address id are added.
			final Map<String, String> ps = HttpUtil.getBaseParamMap(
					info.getUserName(), info.getPwd());
			ps.put("code", code);
			ps.put("detail", this.printDetail.toString());

			ps.put("deliveryId", this.deliverySpinner.getSelectedItemId()+"");
			ps.put("addressId", this.res.getAddress().getId()+"");

			
			Log.i("OrderSet ", "submit detail:" + this.printDetail.toString());

			if (info.getAutologin() == 1) {
				ps.put("auto", "1");
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String res=OkHttpUtil.post("https://www.photoprint.example:8080/phone/phone_order_submit.do", ps);		 
						Log.i("order submit", "res:" + res);
						try {
							JSONObject r = new JSONObject(res);
							// Only a "res" of "ok" produces message 4 with the order id. Any other
							// reply, a parse error or an I/O error sends message 1.
							if ("ok".equals(r.getString("res"))) {
								Message msg = new Message();
								msg.what = 4;
								msg.obj = r.getLong("orderId");
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}						
						
					} catch (IOException e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
		
		
		

		@Override
		protected void onDestroy(){
			super.onDestroy();
			this.cartDao.close();
		}
		
		/**
		 * 结算订单
		 * @param deliveryId
		 * @param code
		 * @throws InterruptedException
		 * @throws ExecutionException
		 */
		private void settleOrder(final long deliveryId,final String code) throws InterruptedException, ExecutionException {
			progDialog = ProgressDialog.show(this, "提示", "正在结算订单", true);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// An empty user name stops before any request and closes the progress dialog
					// here, since no message will arrive.
					if (info.getUserName().isEmpty()) {
						// Toasts must be shown on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progDialog.dismiss();
								Toast.makeText(OrderSetActivity.this, "用户数据出错", Toast.LENGTH_SHORT)
										.show();
							}
						});
						return;
					}
					
					// An empty cart only shows a toast; the settle request is still sent.
					if (cartItems==null||cartItems.size() <= 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(OrderSetActivity.this, "购物车中没有商品", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
					
					Map<String, String> ps = new HashMap<String, String>();
					ps.put("user", info.getUserName());
					ps.put("pwd", info.getPwd());
					ps.put("deliveryId", deliveryId+"");
					ps.put("code",code);
					if (info.getAutologin() == 1) {
						ps.put("auto", "1");
					}
					String carts = JSONArray.toJSONString(cartItems);
					ps.put("carts", carts);
					Log.i("MainActivity", "settle param:" + info.getUserName());		
					try {
						String result = OkHttpUtil.post("https://www.photoprint.example:8080/phone/phone_order_settle.do", ps);
						Log.i("MainActivity", "settle res:" + result);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						// Message 1 closes the progress dialog and reports a network error.
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
		
		/**
		 * 地址管理
		 * @param v
		 */
		public void manageAddr(View v) {
			String userName = info.getUserName();
			Intent intent = new Intent();
			intent.putExtra("user", userName);
			intent.setClass(this, AddressManageActivity.class);
			startActivity(intent);
		}
		
		/**
		 * Counts the photo entries across all cart items to size the progress dialog, then uploads
		 * each entry on a background thread. Each cart item adds, under its goods id, the summed
		 * "num" copies and the uploaded image ids with their counts. If two cart items share a
		 * goods id, their totals add up and their selections join. For example, num 2 and num 3
		 * give total 5.
		 */
		private void uploadPhoto(final List<CartItem> items) {
			this.printDetail = new JSONObject();
	
			// 计算照片总数
			final org.json.JSONArray[] jas = new org.json.JSONArray[items.size()];
			int total = 0;
			for (int i = 0; i < items.size(); i++) {
				try {
					CartItem item = items.get(i);
					org.json.JSONArray ja = new org.json.JSONArray(item.getDetail());
					total += ja.length();
					jas[i] = ja;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The dialog is created only once, so its size is the photo count from the first
			// submit.
			if (this.uploadDialog == null) {
				this.uploadDialog = UploadFileDialog.createDialog(this, total);
			}
			this.uploadDialog.show();
	
			this.uploadPhotoThread = new Thread(new Runnable() {
				public void run() {
					try {
						int current = 0;
						Log.i("cartItems2.size()", items.size() + "");
						for (int cartIndex = 0; cartIndex < items.size(); cartIndex++) {
							CartItem item = items.get(cartIndex);
							org.json.JSONArray ja = jas[cartIndex];
							org.json.JSONArray tmpJa = new org.json.JSONArray();
							int total = 0;
							Log.i("ja.length()", ja.length() + "");
							for (int j = 0; j < ja.length(); j++) {
								JSONObject jo = ja.getJSONObject(j);
								total += jo.getInt("num");
								// Cancellation is checked per photo, so the upload in progress
								// finishes before the loop stops adding entries.
								if (!Mcancel) {
									long id = uploadPhoto(jo);
									// An id of 0 means the upload failed. Message 5 cancels and
									// closes the screen, but this iteration still records the
									// entry and reports progress.
									if (id == 0) {
										handler.sendEmptyMessage(5);
									}
									current++;
									Message msg = new Message();
									msg.what = 3;
									msg.obj = current;
	
									JSONObject tmp = new JSONObject();
									tmp.put("imgId", id);
									tmp.put("num", jo.getInt("num"));
									tmpJa.put(tmp);
	
									handler.sendMessage(msg);
								}
							}
	
							// The state of each goods entry is always reset to 0, whether it is
							// new or merged.
							if (printDetail.has(item.getGoodsId() + "")) {
								JSONObject goodsDetail = printDetail.getJSONObject(item.getGoodsId() + "");
								goodsDetail.put("total", goodsDetail.getInt("total") + total);
								goodsDetail.put("state", 0);
								goodsDetail.put("sel", concatJSONArray(goodsDetail.getJSONArray("sel"), tmpJa));
								printDetail.put(item.getGoodsId() + "", goodsDetail);
							} else {
								JSONObject goodsDetail = new JSONObject();
								goodsDetail.put("total", total);
								goodsDetail.put("state", 0);
								goodsDetail.put("sel", tmpJa);
								printDetail.put(item.getGoodsId() + "", goodsDetail);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					if (!Mcancel) {
						handler.sendEmptyMessage(2);
					}
				}
	
				// Appends the objects of source onto target in place and returns target.
				private org.json.JSONArray concatJSONArray(org.json.JSONArray target,
						org.json.JSONArray source) {
					try {
						for (int i = 0; i < source.length(); i++) {
							target.put(source.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return target;
				}
	
			});
			this.uploadPhotoThread.start();
	
		}
		
		/**
		 * Uploads one photo entry and returns the server id from the reply's "id", or 0 if the
		 * upload or the parse fails. An entry without "path" is looked up by "setId" as a stored
		 * set. The set's path is uploaded with the set as JSON and type 1.
		 */
		private long uploadPhoto(JSONObject data) {
			String path = null;
			PldSet set = null;
			try {
				path = data.getString("path");
			} catch (JSONException e1) {
			}
	
			if (path == null) {
				try {
					int setId = data.getInt("setId");
					set = cartDao.getPldSet(setId);
					path = set.path;
					Log.e("OrderSet", "pld set:" + set.toString());
				} catch (JSONException e) {
				}
			}
			try {
				String res;
				if (set == null) {
					Map<String, String> ps = HttpUtil.getBaseParamMap(
							info.getUserName(), info.getPwd());
					if (info.getAutologin() == 1) {
						ps.put("auto", "1");
					}
					res = HttpUtil.uploadFile(path, "https://www.photoprint.example:8080/phone/phone_upload_photo.do", ps);
				} else {
					Map<String, String> ps = HttpUtil.getBaseParamMap(
							info.getUserName(), info.getPwd());
					ps.put("set", JSON.toJSONString(set));
					ps.put("type", "1");
					if (info.getAutologin() == 1) {
						ps.put("auto", "1");
					}
					res = HttpUtil.uploadFile(path, "https://www.photoprint.example:8080/phone/phone_upload_photo.do", ps);
				}
				
				Log.i("upload photo", "res:" + res);
				try {
					JSONObject r = new JSONObject(res);
					return r.getLong("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			}
			return 0;
	
		}
		
		/**
		 * Runs on the main thread and applies each worker thread's result to the UI. Every network
		 * thread in this screen reports here.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					// Message 0 always closes the settle progress dialog; a null reply means the
					// connection failed.
					progDialog.dismiss();
					String info = (String) msg.obj;
					if (info == null) {
						Toast.makeText(OrderSetActivity.this, "服务器连接异常", Toast.LENGTH_LONG)
								.show();
						return;
					}
					
					OrderSetActivity.this.setSettleResult(info);
					break;
				}
				case 1:
					progDialog.dismiss();
					if (uploadDialog != null) uploadDialog.dismiss();
					
					Toast.makeText(OrderSetActivity.this, "网络数据错误", Toast.LENGTH_LONG).show();
					break;
				// A successful background login reloads stored user row 1 into the app context and
				// this screen, reloads that user's cart and settles again. A failed login clears
				// the stored login.
				case 7:
					  try {
						String res = msg.obj.toString();
						JSONObject r = new JSONObject(res);
						String r1 = r.getString("res");
						if ("ok".equals(r1)) {
							loginDao = new LoginDao(OrderSetActivity.this);
							UserInfo uinfo=loginDao.getUserinfo(1);
							appContext.setUserInfo(uinfo);
							info=uinfo;
							cartItems=cartDao.getCartItem(info.getUserId());
							settleOrder(0,"");
						} else {
							loginDao = new LoginDao(OrderSetActivity.this);
							loginDao.ClearUserInfo();
						}
		
					} catch (JSONException | InterruptedException | ExecutionException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// 上传完成
					if (Mcancel) break;
					// Passing -1 to the dialog marks the end of the uploads before the order is
					// submitted.
					uploadDialog.setMessage(-1);
					submitOrder();
					Log.i("upload", "upload complete:" + printDetail.toString());
	
					break;
				case 3: {
					int cur = (Integer) msg.obj;
					// The dialog's own cancel flag is checked on each progress update; it sets
					// Mcancel so the upload thread stops, and closes the screen.
					if (uploadDialog.getMcancel()) {
						Mcancel = true;
						finish();
						uploadDialog.dismiss();
						return;
					}
					uploadDialog.setMessage(cur);
					break;
				}
				case 4: {
					long orderId = (Long) msg.obj;
					// 清空购物车
					cartDao.clearCart(info.getUserId());
					payOrder(orderId);
					finish();
					uploadDialog.dismiss();
				}
					break;
				case 5:
					progDialog.dismiss();
					// Sets the cancel flag and interrupts the upload thread, then closes the
					// screen.
					Mcancel = true;
					Toast.makeText(OrderSetActivity.this, "上传照片出错，请检查照片", Toast.LENGTH_LONG)
							.show();
					if (uploadPhotoThread != null && uploadPhotoThread.isAlive()) {
						uploadPhotoThread.interrupt();
					}
			
					finish();
					uploadDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		
		private void payOrder(long orderId) {
			Intent intent = new Intent();
			intent.setClass(this, OrderPayActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		}
		/**
		 * Re-settles with the trimmed, lower-cased coupon code and the spinner's selected delivery
		 * id; an empty code only shows a toast.
		 */
		private void useCode(){
			String code=this.cpnText.getText().toString().trim().toLowerCase();
			if(code==null||code.isEmpty()){
				Toast.makeText(OrderSetActivity.this, "请填写优惠代码", 2000).show();
				return;//优惠代码输入检验
			}else{
				long deliveryId=this.deliverySpinner.getSelectedItemId();
				Log.i("tag", "code:---->"+code+"deliverId:--->"+deliveryId);
				try {
					Log.i("tag", "开始处理订单");
					this.settleOrder(deliveryId,code);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {					
					e.printStackTrace();
				}
			}
				
		}
		
		
		
	}
