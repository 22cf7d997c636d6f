/*
 * Turns PriceRowDetail objects into price rows showing the size name and three prices: glaze,
 * suede and fuzzing. PriceDetail creates this adapter on its first successful load. After that it
 * swaps in new lists through setPriceRowDetails and invalidates the adapter.
 */
package com.ixvetro.app.questions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetro.app.R;
import com.ixvetro.app.pojo.PriceRowDetail;

import java.util.List;

public class PriceDetailListAdapter extends BaseAdapter implements OnClickListener {

	private List<PriceRowDetail> mPriceRowDetail;
	private Context context;
	public PriceDetailListAdapter(List<PriceRowDetail> PriceRowDetails,Context context) {
		System.out.println("PriceRowDetails:"+"longding...");
		mPriceRowDetail = PriceRowDetails;
		this.context = context;
	}

	/**
	 * Only replaces the reference; the caller is responsible for triggering the redraw.
	 */
	public void setPriceRowDetails(List<PriceRowDetail> PriceRowDetails) {
		mPriceRowDetail = PriceRowDetails;
	}

	@Override
	public int getCount() {
		return mPriceRowDetail.size();
	}

	@Override
	public Object getItem(int position) {
		return mPriceRowDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every text view is set on each call; skipping one would leave a
		// reused row showing an earlier size's price.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.price_row_detail, null);
		}

		PriceRowDetail PriceRowDetails = mPriceRowDetail.get(position);

		TextView SizeName = (TextView)convertView.findViewById(R.id.title);
		TextView Glazeprice = (TextView)convertView.findViewById(R.id.glazeprice);
		TextView Suedeprice = (TextView)convertView.findViewById(R.id.suedeprice);
		TextView Fuzzingprice = (TextView)convertView.findViewById(R.id.fuzzingprice);
		SizeName.setText(PriceRowDetails.getSizename());
		// A price string exactly equal to "0" is shown as 暂无 (not available) instead of a price,
		// and any other string gets 元 appended, e.g. "12.5" shows as 12.5元. The test is textual,
		// so "0.0" would still show as 0.0元.
		if(PriceRowDetails.getGlazeprice().equals("0")){
			Glazeprice.setText("暂无");
		}else{
			Glazeprice.setText( PriceRowDetails.getGlazeprice()+"元");
		}
		if(PriceRowDetails.getSuedeprice().equals("0")){
			Suedeprice.setText("暂无");
		}else{
			Suedeprice.setText(PriceRowDetails.getSuedeprice()+"元");
		}
		if(PriceRowDetails.getFuzzingprice().equals("0")){
			Fuzzingprice.setText("暂无");
		}else{
			Fuzzingprice.setText(PriceRowDetails.getFuzzingprice()+"元");
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}
}
