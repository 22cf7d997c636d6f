/*
 * Shows the shopping cart as a table with one row per stored item, each with its line total, plus
 * a grand total, and lets the user delete items or hand the whole list to the host activity. Each
 * start reloads the logged-in user's items from the local store and redraws the table. With no
 * session, it tries one automatic login with the saved credentials on a background thread. The
 * handler receives the result on the main looper and, on success, reloads and redraws the cart.
 * The static count flag limits that attempt across all instances and is reset only when the
 * network fails.
 */
package com.ixvetro.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.AppContext;
import com.ixvetro.app.LoginActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.db.CartDao;
import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.pojo.CartItem;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class CartFragment extends Fragment implements View.OnClickListener {
	
	
	/**
	 * Static, so every instance shares it. True means an automatic login may be tried;
	 * initCartData clears it before trying, and only the LOGIN_ERROR path sets it back. After a
	 * non-ok or malformed reply it stays false, so later starts without a session only redraw
	 * whatever cartItems holds.
	 */
	private static boolean count = true;
	private AppContext appContext;
	private LayoutInflater inflater;
	private TableLayout cartContent;
	private int rowCnt = 0;
	private TextView totalPriceText;
	private View layout;
	/**
	 * Replaced wholesale on each reload and trimmed by delCart, so getTotalPrice always sums
	 * exactly the rows still in the table.
	 */
	private List<CartItem> cartItems;
	private CartDao cartDao;
	private LoginDao loginDao;
	private static final String LOGIN_RETURN_INFO="ok";
	private static final int LOGIN_STATUS = 0;
	private static final int LOGIN_ERROR = 1;
	/**
	 * Bound to the looper of the thread that creates the fragment, normally the main one, so its
	 * cases may touch views that the background login thread must not.
	 */
	private Handler handler = new Handler() {    
	    public void handleMessage(Message msg) {   
	         super.handleMessage(msg);
	         //页面已关闭，不再处理
	         if(getActivity()==null) return;
	         switch(msg.what){
	         case LOGIN_STATUS:
					try {
						String res = msg.obj.toString();
						JSONObject  object;
						// A body that is not JSON or has no "res" throws here; the exception is
						// caught below and leaves both the session and the saved login untouched.
						object = new JSONObject(res); 
						String r =object.getString("res");
						// "ok" means the saved credentials were accepted: saved record 1 becomes
						// the session user. Any other value wipes the saved login.
						if(LOGIN_RETURN_INFO.equals(r)){
							loginDao= new LoginDao(getActivity());
							UserInfo info = loginDao.getUserinfo(1);
							appContext.setUserInfo(info);
							//登录后重新加载购物车
							cartItems = cartDao.getCartItem(info.getUserId());
							displayCartData();
						}
						else
						{
							loginDao= new LoginDao(getActivity());
							loginDao.ClearUserInfo();
						}
					}  catch (JSONException e) {
						e.printStackTrace();
					}				
					break;
	         case LOGIN_ERROR:
					//网络错误，下次显示时重新自动登录
					count = true;
					Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
					break;
	         }
	       }  
	};    	

	/**
	 * The host activity implements this to receive the current item list when the edit-order
	 * button is tapped; onClick checks for it, so other hosts ignore the tap.
	 */
	public interface EditOrderClickListener {
		void onClickEditOrder(List<CartItem> obj);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = inflater.inflate(R.layout.cart, null);
		cartContent = (TableLayout) layout.findViewById(R.id.cart_content);
		
		Button editOrderBtn = (Button) layout.findViewById(R.id.edit_order_btn);
		editOrderBtn.setOnClickListener(this);
		totalPriceText = (TextView) layout.findViewById(R.id.cart_total_price);

		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("cart fragment", "create cart ");
		super.onCreate(savedInstanceState);
		cartItems = new ArrayList<CartItem>();
		// The list starts empty, so a draw before any load shows no rows and a total of 0.
		cartDao = new CartDao(getActivity());
	}
	
	/**
	 * Rebuilds the rows from cartItems and sums the line totals in BigDecimal. For example, price
	 * 12.50 with num 3 gives a line of 37.50, which is added to the running total.
	 */
	private void displayCartData()
	{
		// 获取购物车数据，显示购物车item
		int cnt = cartContent.getChildCount();
		// Keeps the table's first child and drops the rows from the previous draw; without this,
		// every onStart would append duplicate rows.
		if (cnt > 1) {
			cartContent.removeViews(1, cnt - 1);
		}
		BigDecimal totalPrice = BigDecimal.valueOf(0);

		if (cartItems.size() > 0) {
			for (CartItem item : cartItems) {
				TableRow row = (TableRow) inflater.inflate(
						R.layout.cart_item, null);

				TextView product = (TextView) row
						.findViewById(R.id.cart_item_product);
				product.setText(item.getGoodsName());

				TextView num = (TextView) row.findViewById(R.id.cart_item_num);
				num.setText(item.getNum() + "");

				BigDecimal itemTotalPrice = item.getPrice().multiply(
						BigDecimal.valueOf(item.getNum()));
				TextView price = (TextView) row
						.findViewById(R.id.cart_item_price);
				price.setText(GenericUtil
						.formatBigDecimal(itemTotalPrice));

				totalPrice = totalPrice.add(itemTotalPrice);

				ImageView btn = (ImageView) row
						.findViewById(R.id.cart_item_del);
				// The row's delete button carries its own item, so delCart knows what to remove
				// without searching the list.
				btn.setTag(item);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						delCart(view);
					}
				});

				// Using the cart id as the view id lets delCart find the row with findViewById; if
				// two items shared an id, only the first row would be found.
				row.setId(item.getCartId());

				rowCnt++;
				cartContent.addView(row);
			}
		}

		
		// These lookups return the same views that onCreateView already wired up.
		Button editOrderBtn = (Button) layout.findViewById(R.id.edit_order_btn);
		editOrderBtn.setOnClickListener(this);
		
		totalPriceText = (TextView) layout.findViewById(R.id.cart_total_price);
		totalPriceText.setText(GenericUtil
				.formatBigDecimal(totalPrice));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Loading runs before drawing. When an automatic login is started instead, the table is
		// first drawn from the old list and redrawn by the handler if the login succeeds.
		initCartData();
		displayCartData();
		
	}

	/**
	 * With a session, the user's items are loaded synchronously. Without one, at most one login
	 * attempt is made while count allows it: a saved record 1 triggers a background login;
	 * otherwise the login screen opens.
	 */
	public void initCartData() {
		//判断用户是否登录 
		//如果是自动登录 开启子线程 进行登录
		
		appContext=(AppContext) getActivity().getApplication();
		if(appContext.isLogin()){
			long memberid = appContext.getUserInfo().getUserId();	
			cartItems = cartDao.getCartItem(memberid);
		}
		else
		{
			if(count){
				count=false;
				loginDao =new LoginDao(getActivity());
				if(loginDao.getUserinfo(1)!=null)
				{
					final UserInfo info =loginDao.getUserinfo(1);
					final Map<String, String> ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());								 
					  // The network post runs off the main thread, and its result only reaches the
					  // UI through the handler.
					  new Thread(new Runnable() {    
			             public void run() {  			            	 
			            	 	try {
			            	 		//密文登陆
									final String res = OkHttpUtil.post("https://www.shop.example:8080/phone/phone_login_encryption.do", ps); 
									 Message msg = new Message();
					            	 msg.what = LOGIN_STATUS;        	      	
					            	 msg.obj = res;                
					                 handler.sendMessage(msg);
					             
					            } catch (IOException e) {
					            	handler.sendEmptyMessage(LOGIN_ERROR);
								}    
			             }    
			        }).start();     					 
				}
				else
				{
					//直接登陆
					Intent intent=new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);				}
			}			
			
		}	
	}

	/**
	 * Asks for confirmation first. On confirm, it removes the item from the list and the store,
	 * removes its row, and then recomputes the total from the remaining list.
	 */
	private void delCart(View source) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("是否确认删除此项目");
		builder.setPositiveButton("删除",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CartItem item = (CartItem) source
								.getTag();
						// 删除数据库中的记录
						cartItems.remove(item);
						cartDao.delCartItem(item.getCartId());

						// 删除表格
						TableRow row = (TableRow) cartContent
								.findViewById(item.getCartId());
						cartContent.removeView(row);
						totalPriceText
								.setText(GenericUtil
										.formatBigDecimal(getTotalPrice()));

						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Uses the same sum as displayCartData. After deleting a 37.50 line from a 50.00 cart, it
	 * returns 12.50.
	 */
	private BigDecimal getTotalPrice() {
		BigDecimal total = BigDecimal.valueOf(0);
		for (CartItem item : cartItems) {
			BigDecimal itemPrice = BigDecimal.valueOf(item.getNum()).multiply(item.getPrice());
			total = total.add(itemPrice);
		}
		return total;
	}

	@Override
	public void onClick(View view) {
		if (getActivity() instanceof EditOrderClickListener) {			
			((EditOrderClickListener) getActivity()).onClickEditOrder(cartItems);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases the store opened in onCreate, so no cart reads may follow destruction.
		cartDao.close();
	}
	
	
}
