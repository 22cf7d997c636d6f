/*
 * Shows the customer-service screen. The call button dials the number shown in the phone-number
 * view, and the questions button switches to the Question screen. onCreate looks up the views and
 * attaches the two listeners. Both clicks act only on what is on screen at click time, and nothing
 * is stored between clicks.
 */
package com.ixvetro.app.questions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.BaseActivity;
import com.ixvetro.app.R;

import java.util.List;

public class Customer extends BaseActivity {
	/**
	 * phoneNumber is the source of the number to dial; its text is read again on every click
	 * rather than copied into a field, so whatever the layout or later code puts there is what
	 * gets called.
	 */
	private TextView phoneNumber,callButton,questionsButton;//客服电话，拨打客服,常见问题
	private EditText phoneContent;//发送短信内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		setTitle("咨询客服");
		showRightButton(false);
		phoneNumber=(TextView)findViewById(R.id.phonenumber);
		callButton=(TextView)findViewById(R.id.call);
		callButton.setOnClickListener(new CallClickListener());
		questionsButton=(TextView)findViewById(R.id.questions);
		questionsButton.setOnClickListener(new questions());
	}
	private class CallClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The tel: URI is built from the view's text exactly as displayed, so any spaces or
			// dashes in it go into the URI unchanged. ACTION_CALL places the call directly instead
			// of opening the dialer with the number filled in.
			Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber.getText()));
			startActivity(intent);
		}
	}
	private class  questions implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent  intent=new Intent();
			intent.setClass(Customer.this, Question.class);
			startActivity(intent);
			// Finishing here means Back from Question does not return to this screen. Question's
			// consult link does the same in reverse, so the two screens replace each other instead
			// of stacking up.
			Customer.this.finish();
		}
	}
	private class sendmessages implements OnClickListener{

		@Override
		public void onClick(View v) {
			Uri smsToUri=Uri.parse("smsto:10086");
			Intent mIntent=new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
			startActivity(mIntent);
		}
		
	}
	private class sendMessage implements OnClickListener{

		@Override
		public void onClick(View v) {
			String SENT_SMS_ACTION="SENT_SMS_ACTION";
			Intent sentIntent=new Intent(SENT_SMS_ACTION);
			PendingIntent sentPI=PendingIntent.getBroadcast(getBaseContext(), 0, sentIntent, 0);
			registerReceiver(new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context _context, Intent _intent) {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(Customer.this,
								R.string.succeed_phonecontent,Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(Customer.this,
								R.string.error_phonecontent, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}, new IntentFilter(SENT_SMS_ACTION));
			String phonecontent=phoneContent.getText().toString().trim();
			if(phonecontent.equals("")){
				Toast.makeText(Customer.this, R.string.error_phonenull, Toast.LENGTH_LONG).show();
			}else{
				SmsManager smsManager=SmsManager.getDefault();
				List<String> divideContents=smsManager.divideMessage(phonecontent);
				for(String text:divideContents){
					smsManager.sendTextMessage(phoneNumber.getText().toString(), null,text , sentPI, null);
				}
			}
		}
		
	}

}
