/*
 * Edits one delivery address. The form is filled from an Address passed in the intent extra addr
 * when editing, or left empty when adding. Three spinners form a province, city and county cascade
 * backed by RegionDao lists: each selection reloads the level below, and the fields citys and
 * countys hold the lists their adapters show. saveAddr reads the form through getAddr, turns it
 * into JSON and posts it on a worker thread. It closes the screen on success and shows a toast
 * through handler on an IOException.
 */
package com.ixvetro.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.custom.RegionAdapter;
import com.ixvetro.app.db.RegionDao;
import com.ixvetro.app.pojo.Address;
import com.ixvetro.app.pojo.Region;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressInfoActivity extends BaseActivity {
	final static public String TAG = "sjky";
	private Address addr; // 如果addr为null则说明是添加地址，非null则说明是修改地址

	private EditText userText;
	private EditText addrText;
	private EditText mobileText;
	private EditText telText;
	private Spinner province;
	private Spinner city;
	private Spinner county;
	private List<Region> provinces;
	private List<Region> citys;
	private List<Region> countys;

	private RegionDao dao;

	/**
	 * Any message it receives means the save request failed, and the message's contents are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//保存地址时网络出错
			Toast.makeText(AddressInfoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_info);
		super.showRightButton(false);
		super.setTitle("收货信息");
		userText = (EditText) findViewById(R.id.addr_username_id);
		addrText = (EditText) findViewById(R.id.addr_address_id);
		mobileText = (EditText) findViewById(R.id.addr_mobile_id);
		telText = (EditText) findViewById(R.id.addr_tel_id);

		dao = new RegionDao(this);

		province = (Spinner) findViewById(R.id.addr_province_id);
		city = (Spinner) findViewById(R.id.addr_city_id);
		county = (Spinner) findViewById(R.id.addr_county_id);
		// The text fields are filled only in edit mode, and initRegion then uses the same object
		// to preselect the spinners.
		addr = (Address)getIntent().getSerializableExtra("addr");
		if( addr != null){
			userText.setText(addr.getReciever());
			addrText.setText(addr.getAddress());
			mobileText.setText(addr.getMobile());
			telText.setText(addr.getTel());
		}
		initRegion(addr);

	}
	
	/**
	 * Searches the list in order for the position of the region whose id equals index, or returns
	 * -1 when none matches; for ids 11, 12, 13 and index 12 it returns 1.
	 */
	private int getPos(int index,List<Region> rs){
		int i =0;
		
		for  (;i<rs.size();i++){
			Region r = rs.get(i);
			if( r.getId() == index){
				return i;
			}
		}
		
		return -1;
	}
	
	private RegionAdapter provinceAdapter;
	private RegionAdapter cityAdapter;
	private RegionAdapter countyAdapter;
	private void initRegion(Address addr) {
		provinces = dao.getAllProvince();
		
		// Edit mode loads the city and county lists from the saved province and city ids. Add mode
		// starts from the first province and its first city, with an empty county list when that
		// province has no cities, and needs at least one province because get(0) is read without a
		// check.
		if( addr != null){
			citys = dao.getRegionByParent(addr.getProvinceId());
			countys = dao.getRegionByParent(addr.getCityId());
		}else {
			citys = dao.getRegionByParent(provinces.get(0).getId());
			countys = citys.size() > 0 ? dao.getRegionByParent(citys.get(0).getId()) : new ArrayList<Region>();
		}
		provinceAdapter = new RegionAdapter(provinces,
				this);
		province.setAdapter(provinceAdapter);

		cityAdapter = new RegionAdapter(citys,
				this);
		city.setAdapter(cityAdapter);

		countyAdapter = new RegionAdapter(countys,
				this);
		county.setAdapter(countyAdapter);

		// Choosing a province reloads the cities and resets the counties to those under the first
		// city, so the county list matches the city list's opening entry.
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				Log.i("addr info", "province select:" + pos);
				Region selProvince = provinces.get(pos);
				citys = dao.getRegionByParent(selProvince.getId());
				cityAdapter.setRegoins(citys);
				if (citys.size() > 0) {
					countys = dao.getRegionByParent(citys.get(0)
							.getId());
				} else {
					countys = new ArrayList<Region>();
				}
				countyAdapter.setRegoins(countys);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// citys.get(pos) relies on citys being the list the city adapter was last given, which the
		// province listener keeps true by assigning the field before calling setRegoins.
		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {

				Region selCity = citys.get(pos);
				countys = dao.getRegionByParent(selCity.getId());
				countyAdapter.setRegoins(countys);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// Each saved id is looked up in the list that was loaded for this address, and the spinner
		// is moved to the matching position.
		if( addr != null){
			int pos = getPos(addr.getProvinceId(), this.provinces);
			Log.e(TAG,"province pos:" + pos);
			province.setSelection(pos);
			
			pos = getPos(addr.getCityId(),citys);
			Log.e(TAG,"city pos:" + pos);
			city.setSelection(pos);
			
			pos = getPos(addr.getCountyId(),countys);
			Log.e(TAG,"county pos:" + pos);
			county.setSelection(pos);
		}
	}
	
	public void saveAddr(View v){
		AppContext appContext = (AppContext)getApplication();
		String userName = appContext.getUserInfo().getUserName();
		String pwd = appContext.getUserInfo().getPwd();
		// Parameters start from the base map with the stored credentials. The address travels as
		// one JSON string under addr, and auto is added only when getAutologin returns 1.
		final Map<String,String> ps = HttpUtil.getBaseParamMap(userName, pwd);
		ps.put("type", "add");
		Address addr = getAddr();
		String as = JSON.toJSONString(addr);
		Log.e("addr info","addrss :" + as );
		ps.put("addr", as);
		if( appContext.getUserInfo().getAutologin() == 1){
			ps.put("auto", "1");
		}
		
		// The post runs off the main thread. The activity is finished only when post returns
		// without an IOException, and the failure path goes back through handler to show the
		// toast.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					OkHttpUtil.post("https://www.shop.example:8080/phone/phone_addr_update.do", ps);
					AddressInfoActivity.this.finish();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}}).start();
	}
	
	private Address getAddr(){
		Address address;
		// In edit mode the passed-in Address is updated in place, so fields this method does not
		// set keep the values it arrived with and are sent along.
		if( this.addr == null){
			address = new Address();
		}else {
			address = this.addr;
		}
		address.setReciever(userText.getText().toString());
		address.setAddress(addrText.getText().toString());
		address.setMobile(mobileText.getText().toString());
		address.setTel(telText.getText().toString());
		// The province spinner is read without a null check, so it must have a selection.
		address.setProvinceId(((Region)province.getSelectedItem()).getId());
		address.setProvinceName(((Region)province.getSelectedItem()).getName());
		// 没有下级地区可选时，市、县的id为0，名称为空
		address.setCityId(city.getSelectedItem()==null?0:((Region)city.getSelectedItem()).getId());
		address.setCityName(city.getSelectedItem()==null?"":((Region)city.getSelectedItem()).getName());
		address.setCountyId(county.getSelectedItem()==null?0:((Region)county.getSelectedItem()).getId());
		address.setCountyName(county.getSelectedItem()==null?"":((Region)county.getSelectedItem()).getName());
		address.setIsUsed(1);
		return address;
	}

}
