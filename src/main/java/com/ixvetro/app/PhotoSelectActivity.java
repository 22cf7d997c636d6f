/*
 * First step of photo printing. It shows the image paths from the "data" extra in a checkable grid
 * and keeps the "selected N" label in step with the adapter through its check callback. It then
 * forwards the chosen paths, along with the incoming size and goods, to PhotoSetActivity.
 */
package com.ixvetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.custom.ChildAdapter;
import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.PhotoSize;

import java.util.List;

public class PhotoSelectActivity extends BaseActivity {
	private TextView selNumber;
	private GridView mGridView;
	private List<String> list;
	private ChildAdapter adapter;

	private PhotoSize size;
	private PhotoGoods goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select);
		setTitle("照片冲印");
		showRightButton(true);
		setRightText("下一步 >");

		selNumber = (TextView) findViewById(R.id.photo_sel_number);
		mGridView = (GridView) findViewById(R.id.child_grid);

		// The "data", "size" and "goods" extras are all read straight away: the list is logged and
		// the goods name is displayed.
		list = getIntent().getStringArrayListExtra("data");
		Log.i("list",list.toString());
		
		size = (PhotoSize) getIntent().getSerializableExtra("size");
		goods = (PhotoGoods) getIntent().getSerializableExtra("goods");

		TextView goodsName = (TextView) findViewById(R.id.photo_sel_goods_name);
		goodsName.setText(goods.getGoodsName());

		adapter = new ChildAdapter(this, list, mGridView);
		// The callback fires on every check change, and the label is rebuilt from the adapter's
		// current selection count.
		adapter.setCallback(new ChildAdapter.PhotoCheckCallBack() {
			@Override
			public void onChecked() {
				selNumber.setText("已选" + adapter.getSelectItems().size() + "张");
			}
		});

		mGridView.setAdapter(adapter);

		setRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Moving on needs at least one selection; the extras use the keys "list", "size"
				// and "goods" that PhotoSetActivity reads.
				if (adapter.getSelectItems().size() > 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("list", adapter.getSelectItemStrings());
					intent.putExtra("size", size);
					intent.putExtra("goods", goods);
					intent.setClass(PhotoSelectActivity.this, PhotoSetActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(PhotoSelectActivity.this, "当前未选择图片,无法进行下一步", Toast.LENGTH_SHORT).show();
				}  
			}
		});
	}
}
