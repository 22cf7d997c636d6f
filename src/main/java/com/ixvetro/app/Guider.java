/*
 * Shows a swipeable introduction built from two inflated layouts in a ViewPager, with page titles
 * from a parallel list. A page-change listener highlights one of two indicator images and builds a
 * TranslateAnimation from the previous and new page index, which it tracks in currIndex.
 * startPrint stores false under "first" through SPUtils, opens MainActivity and finishes this
 * screen.
 */
package com.ixvetro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixvetro.app.util.SPUtils;

import java.util.ArrayList;

public class Guider extends Activity {

	private ViewPager mViewPager;
	private PagerTitleStrip mPagerTitleStrip;
	
	private ImageView mPageImg;
	
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;

	/**
	 * Holds the last selected page so onPageSelected can tell which direction the swipe came from;
	 * it starts at 0, matching the initial page.
	 */
	private int currIndex = 0; // 当前页卡编号
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_page);

		// 初始化页卡
		mViewPager=(ViewPager)findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new GuideOnPageChangeListener());
		mPagerTitleStrip=(PagerTitleStrip)findViewById(R.id.pagertitle);
		
		// Only the page0 and page2 indicators are looked up; they correspond to the two views in
		// the pager.
		mPage0=(ImageView)findViewById(R.id.page0);
		mPage2=(ImageView)findViewById(R.id.page2);
		
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.guide1, null);
		View view3 = mLi.inflate(R.layout.guide3, null);

		// 每个页面的view数据
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view3);

		// 每个页面的Title数据
		final ArrayList<String> titles = new ArrayList<String>();

		titles.add("y1");
		titles.add("y3");

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as its key, so a page matches its
				// object by identity.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Removes the prebuilt view for the position; it stays in the list, so instantiateItem
			// can add the same instance again later.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public CharSequence getPageTitle(int position) {
				
				return titles.get(position);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				System.out.println("pos:" + position);
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}
	
	public class GuideOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int pos) {
			Animation animation = null;
			
			// Case 0 highlights page0; coming back from page 1 (currIndex 1) builds a slide from x
			// 1 to x 0, where the page indices are used directly as pixel deltas.
			switch (pos) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
				if (currIndex == pos + 1) {
					animation = new TranslateAnimation(pos + 1, pos, 0, 0);
				}
				break;
			case 1:
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				
				// Coming from page 0 gives TranslateAnimation(0, 1, 0, 0), and coming from page 2
				// gives (2, 1, 0, 0).
				if (currIndex == pos - 1) {
					animation = new TranslateAnimation(pos - 1, pos, 0, 0);
				} else if (currIndex == pos + 1) {
					animation = new TranslateAnimation(pos + 1, pos, 0, 0);
				}
				break;
			case 2:
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				
				if (currIndex == pos - 1) {
					animation = new TranslateAnimation(pos - 1, pos, 0, 0);
				} else if (currIndex == pos + 1) {
					animation = new TranslateAnimation(pos + 1, pos, 0, 0);
				}
				break;
			}
			// Updated only after the animation is chosen, because the branches compare against the
			// previous page.
			currIndex = pos;
			animation.setFillAfter(true);// true:图片停在动画结束位置
			// Each animation is set to run for 300 ms.
			animation.setDuration(300);
		}

	}
	
	/**
	 * Records through SPUtils that the guide has been passed, then opens MainActivity; finish
	 * removes this screen so Back does not return to it.
	 */
	public void startPrint(View view){
		SPUtils.put(Guider.this, "first", false);
    	Intent intent=new Intent();
    	intent.setClass(Guider.this, MainActivity.class);
    	startActivity(intent);
    	finish();
	}
}
