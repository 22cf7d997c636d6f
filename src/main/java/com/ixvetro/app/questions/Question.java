/*
 * Shows the list of common questions. onStart fetches the help entries on a worker thread,
 * getHelps(String) parses the reply, and the handler on the main thread dismisses the progress
 * dialog and fills or refreshes the ListView through HelpListAdapter. Tapping an entry goes
 * through helpDetailManager, which opens HelpDetails. The consult link switches to Customer and
 * finishes this screen.
 */
package com.ixvetro.app.questions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.BaseActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.pojo.Help;
import com.ixvetro.app.questions.HelpListAdapter.HelpdetailManager;
import com.ixvetro.app.util.HttpUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 常见问题
 * 
 */

public class Question extends BaseActivity {

	private TextView  consultService;//咨询客服
	private ListView helpListView;
	private HelpListAdapter adapter;
	private List<Help> helps;
	private ProgressDialog progressDialog;

	private static final int HELP_FAIL = 0;
	private static final int HELP_OK = 1;
	/**
	 * Handed to the adapter when it is first created; this callback is what gives the list rows
	 * their click behaviour.
	 */
	private HelpdetailManager  helpDetailManager=new HelpdetailManager(){

		@Override
		public void Helpdetail(Help help) {
			Intent intent = new Intent();
			// HelpDetails reads the object back with getSerializableExtra under this same key.
			// There is no finish here, so Back from the detail returns to this list.
			intent.putExtra("help", help);
			intent.setClass(Question.this, HelpDetails.class);
			startActivity(intent);
		}	

	};

	/**
	 * Runs on the main thread, where the dialog and ListView may be updated; the worker thread
	 * only posts messages to it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HELP_OK:
				Question.this.progressDialog.dismiss();
				Question.this.helps = (List<Help>)msg.obj;
				updateListView();
				break;
			case HELP_FAIL:
				Question.this.progressDialog.dismiss();
				Toast.makeText(Question.this, "加载帮助列表失败", 2000).show();
				break;
			default:
				break;
			}

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familiar_question);
		setTitle("常见问题");
		showRightButton(false);
		consultService=(TextView) findViewById(R.id.consultservice);
		consultService.setOnClickListener(new consultService());
		helpListView = (ListView)this.findViewById(R.id.help_list);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back from HelpDetails triggers a new request and
		// refreshes the existing adapter instead of creating a new one.
		getHelps();
	}

	private void getHelps() {
		progressDialog = ProgressDialog.show(this, null, "正在加载帮助列表");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					String res = HttpUtil.getRequest("http://www.printshop.example:8080/phone/phone_help.do");
					// This call resolves to the enclosing class's String overload, the parser,
					// because the Runnable declares no getHelps of its own.
					List<Help> helps = getHelps(res);
					Message msg = new Message();
					//解析失败或失败回复时按加载失败处理
					msg.what = helps == null ? HELP_FAIL : HELP_OK;
					msg.obj = helps;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {   
					// Request failures still post HELP_FAIL so the dialog is dismissed and the
					// failure toast appears.
					handler.sendEmptyMessage(HELP_FAIL);
					e.printStackTrace();
				} catch (ExecutionException e) {
					handler.sendEmptyMessage(HELP_FAIL);
					e.printStackTrace();
				}
			}}).start();
	}
	/**
	 * 
	 * 把json字符串转换成List<Help>
	 */
	private List<Help> getHelps(String s) {
		// Expects {"res":"success","helps":[...]}. The helps array is read back as a string and
		// parsed by fastjson into Help objects. A different res value, or a JSONException from
		// org.json, returns null, which run reports as HELP_FAIL.
		List<Help> list = null;
		try {
			JSONObject jo = new JSONObject(s);
			if(jo.getString("res").equals("success")){
				String liststr = jo.getString("helps");
				list = JSON.parseArray(liststr, Help.class);
			}
		} catch (JSONException e) {
			return list;
		}
		return list;
	}

	private void updateListView() {
		if(adapter == null){
			System.out.println(helps);
			adapter = new HelpListAdapter(helps, this);
			// The callback is set right after the adapter is created and before it is attached to
			// the ListView, so the rows are not shown without a click handler.
			adapter.setHelpDetailmanager(helpDetailManager);
			helpListView.setAdapter(adapter);
		}else{
			adapter.setHelps(helps);
			adapter.notifyDataSetInvalidated();
		}
	}
	private class consultService  implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent  intent=new Intent();
			intent.setClass(Question.this, Customer.class);
			startActivity(intent);
			// Finishing here mirrors Customer's questions link, so the two screens replace each
			// other rather than stacking.
			Question.this.finish();
		}

	}

}
