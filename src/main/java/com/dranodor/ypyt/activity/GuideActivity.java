/*
 * Runs the first-launch guide: three inflated image pages in a ViewPager, with a row of three
 * indicator dots that follows the selected page. Tapping the third page's frame, or calling
 * startButton, stores an is_first_load flag keyed by app version as false. Either path then calls
 * guestLogin, opens NewMainActivity and finishes this screen. The dots are built before the pages
 * are handed to the adapter, and PageChangeListener uses currentPage to move the enabled dot from
 * the old page to the new one.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.ImageManager;
import com.dranodor.ypyt.utils.SpUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * Pages in display order; the adapter adds and removes these same View instances by position
	 * instead of inflating new ones.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	private LinearLayout dotLayout;
	// 记录当前选中位置
	private int currentPage = 0;
	ImageView startOneImage;
	ImageView startTwoImage;
	ImageView startThreeImage;

	// 初始化引导页的小圆点
	private void initDots() {
		// Builds three 30x30 px dots with a 15 px left margin, all disabled, then enables the
		// first; onPageSelected indexes dots by page position, so this count has to match the
		// three pages.
		for (int i = 0; i < 3; i++) {
			View point = new View(this);
			point.setBackgroundResource(R.drawable.dot_bg_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
			params.leftMargin = 15;
			point.setEnabled(false);
			point.setLayoutParams(params);
			dotLayout.addView(point);
		}
		dotLayout.getChildAt(0).setEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = findViewById(R.id.view_pager);
		dotLayout = findViewById(R.id.ll_dot);
		// 为ViewPager注册监听器
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Initializes the Universal Image Loader singleton with its default configuration before
		// any page image is displayed.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LayoutInflater mInflater = LayoutInflater.from(this);
		View oneScrollView = mInflater.inflate(R.layout.start_one, viewPager, false);
		startOneImage = (ImageView) oneScrollView;
		ImageManager.displayFromDrawable(R.drawable.start_one, startOneImage);

		// The second page is inflated from the start_three layout and shows the start_two
		// drawable, and the third page comes from start_two; pageViews order, not these variable
		// names, decides what the user sees.
		View threeScrollView = mInflater.inflate(R.layout.start_three, viewPager, false);
		startTwoImage = (ImageView) threeScrollView;
		ImageManager.displayFromDrawable(R.drawable.start_two, startTwoImage);
		View twoScrollView = mInflater.inflate(R.layout.start_two, viewPager, false);
		startThreeImage = twoScrollView.findViewById(R.id.imageView2);
		// Only the last page carries the tap target that ends the guide.
		twoScrollView.findViewById(R.id.start_two_frag).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SpUtil.inputSP(GuideActivity.this, "is_first_load" + Const.getAppVer(GuideActivity.this), false);// 将is_first_load重新赋值为false，表示不是第一次使用了。
				guestLogin();
				Intent intent = new Intent(GuideActivity.this, NewMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// startThreeImage comes from findViewById on the inflated page, so any exception while
		// displaying into it is printed and the guide still builds.
		try {
			ImageManager.displayFromDrawable(R.drawable.start_three, startThreeImage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initDots();

		pageViews.add(oneScrollView);
		pageViews.add(threeScrollView);
		pageViews.add(twoScrollView);

		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough to match them.
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);

	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left of the scroll, so the dots show while moving
			// between pages 0 and 1 and are hidden for any scroll reported from page 2.
			if (position == 1 || position == 0) {
				dotLayout.setVisibility(View.VISIBLE);
			} else {
				dotLayout.setVisibility(View.GONE);
			}
		}

		// 设置当前引导小圆点状态
		@Override
		public void onPageSelected(int position) {
			// Disables the old dot before enabling the new one; for example, going from page 0 to
			// 1 disables child 0, enables child 1 and sets currentPage to 1.
			dotLayout.getChildAt(currentPage).setEnabled(false);
			dotLayout.getChildAt(position).setEnabled(true);
			currentPage = position;
			if (position == 2) {
				dotLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Repeats the last page's tap steps: store the first-load flag as false, call guestLogin, open
	 * NewMainActivity and finish.
	 */
	public void startButton(View v) {
		SpUtil.inputSP(GuideActivity.this, "is_first_load" + Const.getAppVer(GuideActivity.this), false);// 将is_first_load重新赋值为false，表示不是第一次使用了。
		guestLogin();
		Intent intent = new Intent(this, NewMainActivity.class);
		startActivity(intent);
		finish();
	}

}
