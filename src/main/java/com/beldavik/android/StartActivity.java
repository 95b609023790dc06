/*
 * Shows a four-page swipe guide, with a row of dots marking the current page, and opens
 * MainActivity from a button on the last page. Every page view is inflated once up front. The
 * adapter then adds and removes those same views as the ViewPager brings them in and out.
 */
package com.beldavik.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 新用户引导页
 */
public class StartActivity extends Activity {

	private final int[] pageLayouts = { R.layout.lay1, R.layout.lay2,
			R.layout.lay3, R.layout.lay4 };
	private final int[] circleIds = { R.id.circle1, R.id.circle2,
			R.id.circle3, R.id.circle4 };
	/**
	 * Sized from pageLayouts; circleIds needs one dot per page so that onPageSelected can mark
	 * each one.
	 */
	private final View[] pages = new View[pageLayouts.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// 把当前Activity加入Activity栈管理
		MyActivityManager.getInstance().addActivity(this);

		for (int i = 0; i < pages.length; i++) {
			pages[i] = getLayoutInflater().inflate(pageLayouts[i], null);
		}
		// 最后一页进入主页
		pages[pages.length - 1].findViewById(R.id.entry).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(StartActivity.this, MainActivity.class));
						finish();
					}
				});

		ViewPager pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Returns the page view itself as the key object, which is why isViewFromObject
				// can compare with ==.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// 页面切换时，当前页圆点为实心，其余为空心
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// For example, selecting position 2 sets shi on circle3 and kong on circle1,
				// circle2 and circle4.
				for (int i = 0; i < circleIds.length; i++) {
					((ImageView) findViewById(circleIds[i]))
							.setImageResource(i == position ? R.drawable.shi : R.drawable.kong);
				}
			}
		});
	}
}
