/*
 * Shows a payment result: the intent's "type" extra, default 1, selects the success title, and any
 * other value sets the failure title and swaps the status image.
 */
package com.ixvetro.app;

import android.os.Bundle;
import android.widget.ImageView;

public class PaySuccessStatus extends BaseActivity {

	private int type = 0;
	private ImageView imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.paystatus);	
		showRightButton(false);
		type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			setTitle("支付成功");								
		} else {
			setTitle("支付失败");
			imageview = (ImageView) findViewById(R.id.succ);
			imageview.setImageResource(R.drawable.wrong);
		}
	}
}
