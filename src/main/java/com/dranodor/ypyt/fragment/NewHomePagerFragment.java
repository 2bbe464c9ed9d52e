/*
 * Shows a home screen with an auto-scrolling banner of three fixed images and a pager that flips
 * through the user's devices, with arrow, share, delete, add and scan actions. The device list
 * arrives through the inherited request callback under the "deviceManager" header; onRequestResult
 * passes it to showDevices, which rebuilds the pages, refills the static devices list and stores
 * the comma-joined device tokens as the "mqttTopic" value before asking App to reconnect. Later
 * changes come in two ways: EventBus RefreshEvents, registered in onCreate and unregistered in
 * onDetach, and local broadcasts for MQTT status and warnings, registered in onViewCreated and
 * unregistered in onDestroy. Both paths end in handleRefresh or handleStatusIntent, which reload
 * the list or rebuild the pager. currentPosition is the selected page and is shared by the arrow,
 * share, delete and checkPwd handlers.
 */
package com.dranodor.ypyt.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.ScanQrCodeActivity;
import com.dranodor.ypyt.activity.deviceactivity.DeviceWebViewActivity;
import com.dranodor.ypyt.activity.deviceactivity.SelectDeviceActivity;
import com.dranodor.ypyt.activity.deviceactivity.ShareDevicesActivity;
import com.dranodor.ypyt.adapter.BannerViewPagerAdapter;
import com.dranodor.ypyt.fragment.base.BaseRequestFragment;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.VolleyRequests;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceInfoList;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceManagerPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceStatusPOJO;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.utils.ImageManager;
import com.dranodor.ypyt.widget.AutoScrollViewPager;
import com.dranodor.ypyt.widget.FixedSpeedScroller;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * uid, mContext, requestParams, token, requestData, postData, checkVisitor and the result callback
 * are used here but not declared, so they come from BaseRequestFragment.
 */
public class NewHomePagerFragment extends BaseRequestFragment {
	/**
	 * Set into mFlipper's private scroller field by initFlipperScroller so that page switches use
	 * this scroller's speed and an accelerating interpolator.
	 */
	private FixedSpeedScroller flipperScroller;
	@BindView(R.id.flipper)
	ViewPager mFlipper;
	@BindView(R.id.tv_device_title)
	TextView mTvDeviceTitle;
	@BindView(R.id.sao_share)
	ImageView sao_share;

	@BindView(R.id.new_banner)
	AutoScrollViewPager autoScrollViewPager;
	@BindView(R.id.rel_pager)
	RelativeLayout bannerGroup;
	@BindView(R.id.new_dot)
	LinearLayout newDotLayout;
	private BannerViewPagerAdapter bannerAdapter;
	/**
	 * Holds one ImageView per entry of bannerImages; its size is the modulus that maps banner
	 * pages to dots.
	 */
	private List<View> bannerViews = new ArrayList<>();

	@BindView(R.id.tv_add_device)
	TextView mTvAddDevice;
	@BindView(R.id.llt_device_none)
	LinearLayout mLltDeviceNone;
	@BindView(R.id.img_online)
	ImageView mImgOnline;
	@BindView(R.id.online)
	TextView mOnline;
	@BindView(R.id.img_delete)
	ImageView mImgDelete;
	@BindView(R.id.delete)
	TextView mDelete;
	@BindView(R.id.img_share)
	ImageView mImgShare;
	@BindView(R.id.share)
	TextView mShare;
	@BindView(R.id.llt_device_status)
	LinearLayout mLltDeviceStatus;
	@BindView(R.id.img_left_arrow)
	ImageView mImgLeftArrow;
	@BindView(R.id.llt_left_arrow)
	LinearLayout mLltLeftArrow;
	@BindView(R.id.img_right_arrow)
	ImageView mImgRightArrow;
	@BindView(R.id.llt_right_arrow)
	LinearLayout mLltRightArrow;
	private List<DeviceInfoList> deviceList;
	DeviceFlipperAdapter deviceAdapter;
	/**
	 * Index of the shown device page, kept in step with the static devices list; onPageSelected,
	 * the arrows and showDevices update it.
	 */
	private int currentPosition = 0;
	/**
	 * Static, so one value is shared by all instances; showDevices sets it to the page count and
	 * rightArrow uses it as the upper bound.
	 */
	private static int pageCount;
	/**
	 * Static list shared across instances and kept after this fragment is gone; showDevices clears
	 * and refills it, and the share, delete and status handlers index into it with
	 * currentPosition.
	 */
	public static List<DeviceInfoList> devices = new ArrayList<DeviceInfoList>();

	/**
	 * The same list object is handed to DeviceFlipperAdapter, so clearing and refilling it here
	 * changes the adapter's pages; index i holds the page for devices index i.
	 */
	List<View> deviceViews = new ArrayList<>();

	/**
	 * Index of the dot that is currently enabled in newDotLayout.
	 */
	private int dotIndex = 0;
	private int[] bannerImages = new int[] {
			R.drawable.home001, R.drawable.home002, R.drawable.home003
	};
	private DeviceInfoList currentDevice;
	/**
	 * When a loaded device's token equals this value, showDevices moves the flipper to that
	 * device's page.
	 */
	public static String selectedDeviceToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_pager_new,
				container,
				false);
		// Binding has to come before initFlipperScroller, because mFlipper is only assigned by
		// ButterKnife.
		ButterKnife.bind(this, view);
		initFlipperScroller();
		return view;
	}
	/**
	 * Uses reflection on ViewPager's private mScroller field; if the lookup or set fails, the
	 * stack trace is printed and the pager keeps its default scroller.
	 */
	private void initFlipperScroller() {
		mFlipper.setOnPageChangeListener(flipperPageListener);
		// Replace the ViewPager's internal scroller to control the page switch speed
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			flipperScroller = new FixedSpeedScroller(mFlipper.getContext(),
					new AccelerateInterpolator());
			scrollerField.set(mFlipper, flipperScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerStatusReceiver();
		// With a null uid or the value "-1000", no device request is sent and the empty state is
		// shown straight away.
		if (uid != null && !"-1000".equals(uid)) {
			requestData(REQUEST_DEVICEMANAGER, true, false, DeviceManagerPOJO.class);
		} else {
			showEmptyState();
		}
		initBanner();
	}

	/**
	 * Turns a banner page position into a dot index by modulo, for example position 4 with three
	 * banner views enables dot 1 and disables the previous one; the null check skips the update
	 * when no dots exist.
	 */
	class BannerPageChangeListener implements OnPageChangeListener {
		int index = 0;
		@Override
		public void onPageSelected(int position) {
			index = position % bannerViews.size();
			if (newDotLayout.getChildAt(dotIndex) != null) {
				newDotLayout.getChildAt(dotIndex).setEnabled(false);
				newDotLayout.getChildAt(index).setEnabled(true);
				dotIndex = index;
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override
		public void onPageScrollStateChanged(int state) { }
	}
	
	/**
	 * Rebuilds the indicator row with one dot per view, each 10 by 10 pixels with a 15 pixel left
	 * margin and disabled; the selector background draws the enabled dot differently.
	 */
	private void createDots(LinearLayout dotLayout,List<View> views) {
    	dotLayout.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			View dot = new View(mContext);
			dot.setBackgroundResource(R.drawable.dot_bg_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.leftMargin = 15;
			dot.setEnabled(false);
			dot.setLayoutParams(params);
			dotLayout.addView(dot);
		}
    }

	/**
	 * Order matters: the views are built first so that createDots makes a matching number of dots,
	 * and the first dot is enabled only after the adapter is set. The page changes every 4000 ms,
	 * and touches on the surrounding layout are forwarded to the banner pager so swipes there also
	 * move it.
	 */
	private void initBanner() {
		bannerViews = new ArrayList<>();
		createBannerViews();
		createDots(newDotLayout, bannerViews);
		// A limit of 3 keeps all three banner pages alive off screen.
		autoScrollViewPager.setOffscreenPageLimit(3);
		autoScrollViewPager.setInterval(4000);
		autoScrollViewPager.startAutoScroll();
		bannerGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return autoScrollViewPager.dispatchTouchEvent(motionEvent);
			}
		});
		if (null == bannerAdapter) {
			bannerAdapter = new BannerViewPagerAdapter();
		}
		bannerAdapter.addList(bannerViews);
		autoScrollViewPager.setAdapter(bannerAdapter);

		if (newDotLayout.getChildAt(0) != null) {
			newDotLayout.getChildAt(0).setEnabled(true);
		}
		autoScrollViewPager.setOnPageChangeListener(new BannerPageChangeListener());
	}

	/**
	 * Each banner view is tagged with its index in bannerImages.
	 */
	private void createBannerViews() {
		for (int i = 0; i < bannerImages.length; i++) {
			ImageView view = (ImageView) LayoutInflater.from(mContext)
					.inflate(R.layout.common_banner_image, null);
			view.setTag(i);
			view.setImageResource(bannerImages[i]);
			bannerViews.add(view);
		}
	}

	/**
	 * Empties the static list first. For a visitor, updateDeviceView then sees no devices, clears
	 * the MQTT topic, stops MQTT and shows the empty state; everyone else gets a fresh list
	 * request.
	 */
	private void loadDevices() {
		if (devices != null && devices.size() > 0) {
			devices.clear();
		}
		if (App.getInstence().checkVistor()) {
			updateDeviceView();
		} else {
			requestData(REQUEST_DEVICEMANAGER, false, false, DeviceManagerPOJO.class);
		}
	}
	class DeviceViewHolder{
		ImageView logo;
	}
	private static final String REQUEST_DEVICEMANAGER = "deviceManager";

	/**
	 * Receives true when the flipper's scroll state is 0 (idle) and false while dragging or
	 * settling; the body does nothing in this class.
	 */
	protected void setScrollEnabled(boolean b) {

	}

	/**
	 * Chooses the branch by request header. A deviceManager result is cast to DeviceManagerPOJO
	 * and its list either fills the pager or shows the empty state. A successful checkPwd opens
	 * sharing for the device at currentPosition with the result attached. removeDevice posts
	 * RefreshEvent(3), which reloads the list through handleRefresh.
	 */
	@Override
	public void onRequestResult(String header,final BaseResult result) {
		super.onRequestResult(header, result);
		dismissLoading();
		// header must be non-null, because equals is called on it.
		if(header.equals(REQUEST_DEVICEMANAGER) && null!=result){
			deviceList = ((DeviceManagerPOJO)result).getDeviceInfoBodyList();
			if(null!=deviceList && deviceList.size()>0){
				showDeviceContent();
				showDevices(deviceList);
			}else{
				showEmptyState();
			}
		}else if(header.equals("checkPwd") && null!=result ){
			if(result.getCode() == BaseResult.RESULT_SUCCESS){
				DeviceInfoList selectDevice = devices.get(currentPosition);
				Intent shareDev=new Intent(mContext,ShareDevicesActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("DevManagerPOJO", result);
				shareDev.putExtras(bundle);
				shareDev.putExtra("deviceToken", selectDevice.getDeviceToken());
				shareDev.putExtra("uid", uid);
				shareDev.putExtra("deviceid", ""+selectDevice.getDeviceid());
				startActivity(shareDev);
			}

		}else if(header.equals("removeDevice")){
			EventBus.getDefault().post(new RefreshEvent(3));
			showToast(mContext.getResources().getString(R.string.Delete_successfully));
		}

	}
	/**
	 * Visitors get the login tip instead of the QR scan screen.
	 */
	@OnClick(R.id.sao_share)
	public void sao_shareClick(View view) {
		if (App.getInstence().checkVistor()) {
			showLoginTip();
			return;
		}
		mContext.startActivity(new Intent(mContext, ScanQrCodeActivity.class));
	}

	/**
	 * Opens the share screen with the token, uid and id as text for the device at currentPosition;
	 * with no devices loaded it shows the sign_tips toast instead.
	 */
	@OnClick({ R.id.share, R.id.img_share })
	public void shareClick(View v) {
		if (null != devices && devices.size() != 0) {
			DeviceInfoList device = devices.get(currentPosition);
			if (device != null) {
				requestParams=new HashMap<String, String>();
				requestParams.put("deviceid", ""+device.getDeviceid());
				requestParams.put("devicetoken", device.getDeviceToken());
				requestParams.put("password", "111111");
				Intent shareDev=new Intent(mContext,ShareDevicesActivity.class);
				Bundle bundle=new Bundle();
				shareDev.putExtras(bundle);
				shareDev.putExtra("deviceToken", device.getDeviceToken());
				shareDev.putExtra("uid", uid);
				shareDev.putExtra("deviceid", ""+device.getDeviceid());
				startActivity(shareDev);
			}
		}else {
			showToast(mContext.getResources().getString(R.string.sign_tips));
		}
	}

	@OnClick({ R.id.tv_add_device, R.id.llt_device_none })
	public void addDeviceClick(View v) {
		// Opens device selection only when checkVisitor returns false.
		if (!checkVisitor()) {
			mContext.startActivity(new Intent(mContext, SelectDeviceActivity.class));
		}
	}

	/**
	 * Does nothing on the first page. Otherwise it steps back and sets the left icon from the new
	 * position, for example going from 2 to 1 keeps the pressed icon and reaching 0 shows the
	 * normal one.
	 */
	@OnClick({ R.id.img_left_arrow, R.id.llt_left_arrow })
	public void leftArrow(View v) {
		if (currentPosition == 0) {
			return;
		}
		currentPosition  = currentPosition - 1;
		mFlipper.setCurrentItem(currentPosition, true);
		if (currentPosition == 0) {
			mImgLeftArrow.setImageResource(R.drawable.select_left_nor);
		} else {
			mImgLeftArrow.setImageResource(R.drawable.select_left_pressed);
		}
	}

	/**
	 * Stops at pageCount - 1. With three devices, moving from 1 to 2 gives 2 >= 3 - 1, so the
	 * right icon changes to normal; onPageScrolled also updates both icons while the page
	 * animates.
	 */
	@OnClick({ R.id.img_right_arrow, R.id.llt_right_arrow })
	public void rightArrow(View v) {
		if (currentPosition == pageCount - 1) {
			return;
		}
		currentPosition  = currentPosition +1;
		mFlipper.setCurrentItem(currentPosition, true);
		if (currentPosition >= devices.size() - 1) {
			mImgRightArrow.setImageResource(R.drawable.select_right_nor);
		} else {
			mImgRightArrow.setImageResource(R.drawable.select_right_pressed);
		}
	}

	@OnClick({ R.id.img_delete, R.id.delete })
	public void moreClick(View v) {
		// setContentView runs after show(), so the custom layout replaces the one AlertDialog
		// installs when it is first shown.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.tv_dialog_jiebang);
		dialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts removeDevice for the device at currentPosition; the outcome is handled in
				// the removeDevice branch of onRequestResult, which triggers a reload. The dialog
				// is closed in either case, and errors while dismissing are ignored.
				if (null != devices && devices.size() > 0) {
					requestParams = new HashMap<String, String>();
					requestParams.put("deviceid", ""+devices.get(currentPosition).getDeviceid());
					postData(REQUEST_DELETEDEV, true, false, BaseResult.class);
				}
				try {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		});
		dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private static final String REQUEST_DELETEDEV = "removeDevice";

	@Override
	public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentCallback) {
            FragmentCallback callback = (FragmentCallback)context;
        }
    }

	@Override
	public void onDetach() {
        super.onDetach();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus 2 calls methods with this name on the main thread, so handleRefresh can change
	 * views directly.
	 */
	public void onEventMainThread(RefreshEvent event) {
		handleRefresh(event);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		try {
			// Pairs with registerStatusReceiver in onViewCreated; any failure to unregister is
			// only printed.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(statusReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void showEmptyState() {
		mTvDeviceTitle.setVisibility(View.INVISIBLE);
		mFlipper.setVisibility(View.GONE);
		mLltDeviceNone.setVisibility(View.VISIBLE);
		mLltDeviceStatus.setVisibility(View.GONE);
	}

	private void showDeviceContent() {
		mTvDeviceTitle.setVisibility(View.VISIBLE);
		mFlipper.setVisibility(View.VISIBLE);
		mLltDeviceNone.setVisibility(View.GONE);
		mLltDeviceStatus.setVisibility(View.VISIBLE);
	}

	/**
	 * Only onlinestat 1 counts as online; every other value shows the offline text and icon.
	 */
	private void showDeviceInfo(DeviceInfoList device) {
		mTvDeviceTitle.setText(device.getPt_name());
		if (device.getOnlinestat() == 1) {
			mOnline.setText(getResources().getString(R.string.Online));
			Drawable top = getResources().getDrawable(R.drawable.online);
			mImgOnline.setImageDrawable(top);
		} else {
			mOnline.setText(getResources().getString(R.string.Offline));
			Drawable top = getResources().getDrawable(R.drawable.offline);
			mImgOnline.setImageDrawable(top);
		}
	}
	
	/**
	 * onPageScrolled fires repeatedly during a swipe with the index of the leftmost visible page,
	 * so the title and arrow icons follow the drag. With three devices, position 2 gives the right
	 * arrow its normal icon; with an empty list, size - 1 is -1 and the right arrow is also
	 * normal.
	 */
	private OnPageChangeListener flipperPageListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (devices != null && devices.size() > 0) {
				currentDevice = devices.get(position);
				showDeviceInfo(currentDevice);
			}
			if (position == 0) {
				mImgLeftArrow.setImageResource(R.drawable.select_left_nor);
			} else {
				mImgLeftArrow.setImageResource(R.drawable.select_left_pressed);
			}

			if (position >= devices.size() - 1) {
				mImgRightArrow.setImageResource(R.drawable.select_right_nor);
			} else {
				mImgRightArrow.setImageResource(R.drawable.select_right_pressed);
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			setScrollEnabled(state == 0);
		}
		@Override
		public void onPageSelected(int position) {
			// The committed selection that the arrows, share and delete actions read.
			currentPosition = position;
		}
	};

	/**
	 * The parameter hides the static field, which is why the static list is written through the
	 * class name. updateDeviceView passes a copy because the static list is cleared here before
	 * the loop, and passing it directly would leave nothing to iterate. The adapter is created
	 * once and keeps deviceViews, so later calls reuse it with the refilled list.
	 */
	private void showDevices(List<DeviceInfoList> devices) {
		if (devices != null) {
			deviceViews.clear();
			NewHomePagerFragment.devices.clear();
			if (devices.size() > 0) {
				showDeviceInfo(devices.get(0));
				showDeviceContent();
				String deviceTokens = "";
				for (int i = 0; i < devices.size(); i++) {
					DeviceInfoList device = devices.get(i);
					View deviceView = createDeviceView(device);
					deviceViews.add(deviceView);
					NewHomePagerFragment.devices.add(device);
					if (TextUtils.equals(device.getDeviceToken(), selectedDeviceToken)) {
						// This runs before setAdapter below, and the selection is read back from
						// getCurrentItem afterwards.
						mFlipper.setCurrentItem(i, true);
					}
					deviceTokens = deviceTokens + device.getDeviceToken() + ",";
				}
				if (deviceViews.size() <= 0) {
					showEmptyState();
				} else {
					showDeviceContent();
				}
				if (null == deviceAdapter) {
					deviceAdapter = new DeviceFlipperAdapter(deviceViews);
				}
				// Sets the static bound that rightArrow uses.
				pageCount = deviceViews.size();
				mFlipper.setAdapter(deviceAdapter);
				currentPosition = mFlipper.getCurrentItem();
				// Removes the trailing separator, for example tokens a and b build "a,b," which
				// becomes "a,b" before it is stored as the MQTT topic and a reconnect is
				// requested.
				if (!TextUtils.isEmpty(deviceTokens)
						&& deviceTokens.endsWith(",")) {
					deviceTokens = deviceTokens.substring(0,
							deviceTokens.length() - 1);
				}
				if (!TextUtils.isEmpty(deviceTokens)) {
					App.getInstence().getKeyValueDBService().put("mqttTopic",deviceTokens);
					App.getInstence().startReconnect();
				}
			}
		} else {
			showEmptyState();
		}
	}

	/**
	 * Builds one device page and loads its logo from the static host when a logo path is present.
	 * flag and devstatus are captured when the page is built, while onlinestat is read at click
	 * time, so status updates from handleStatusIntent still apply. Only devstatus 3 or 6 react to
	 * a tap.
	 */
	public View createDeviceView(final DeviceInfoList device) {
		final DeviceViewHolder holder = new DeviceViewHolder();
		LinearLayout deviceView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.home_image_filpper,
				null);
		holder.logo = deviceView.findViewById(R.id.iv_device_logo);
		String logo = device.getLogo();
		if (!TextUtils.isEmpty(logo)) {
			ImageManager.loadImage("http://static.devicehub.example/" + logo,mContext,holder.logo);
		}
		final Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(60);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		final int flag = device.getFlag();
		final int devStatus = device.getDevstatus();
		holder.logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (devStatus == 3 || devStatus == 6) {
					// An onlinestat of 2 blocks opening the device and shows device_tip1.
					if (device.getOnlinestat() == 2) {
						Toast.makeText(mContext,
								getString(R.string.device_tip1), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), DeviceWebViewActivity.class);
					intent.putExtra("deviceid", device.getDeviceid());
					intent.putExtra("devToken", device.getDeviceToken());
					intent.putExtra("devMark", device.getOnlinestat());
					intent.putExtra("href", device.getHref());
					intent.putExtra("title", device.getPt_name());
					intent.putExtra("flag", flag);
					intent.putExtra("circleid", device.getCircleid());
					mContext.startActivity(intent);
					animation.cancel();
					// After the device screen opens, a status GET is sent with the device id, uid
					// and stored safe token; the reply posts RefreshEvent(3) to reload the list
					// and shows device_tip1 unless the code is success and onlinestatu is 1.
					requestParams = new HashMap<String, String>();
					requestParams.put("deviceid", ""+device.getDeviceid());
					requestParams.put("uid", uid);
					token = App.getInstence().getKeyValueDBService().find("token");
					requestParams.put("safeToken",token);
					VolleyRequests.sendGet(mContext, requestParams, deviceStatusUrl, new Listener<String>() {
						@Override
						public void onResponse(String response) {
							DeviceStatusPOJO status = new Gson().fromJson(response, DeviceStatusPOJO.class);
							EventBus.getDefault().post(new RefreshEvent(3));
							if (status.getCode() == BaseResult.RESULT_SUCCESS) {
								if (status.getDeviceStatusBody().getOnlinestatu() != 1) {
									Toast.makeText(mContext,
											getString(R.string.device_tip1), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(mContext,
										getString(R.string.device_tip1), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			}
		});
		return deviceView;
	}

	String deviceStatusUrl = "http://203.0.113.10:32086/device-api/api/app/getDeviceStatus";
	/**
	 * Status broadcasts update one device's online state. Warning broadcasts with a non-null msg
	 * are handled like RefreshEvent(3), which reloads the list.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ypyt.pushservice.mqtt.status")) {
				handleStatusIntent(intent);
			} else if (action.equals("com.ypyt.pushservice.mqtt.warn")) {
				String msg = intent.getStringExtra("msg");
				if (msg == null) {
					return;
				}
				handleRefresh(new RefreshEvent(3));
			}
		}
	};

	/**
	 * msg carries the new online state as decimal text and is compared with the current value. For
	 * example, a device at 1 that receives "2" is set to 2 and the pager is rebuilt, while "1"
	 * changes nothing. A non-numeric msg leaves the value as it was but still triggers a rebuild.
	 * Only the first device whose token matches and whose state differs is handled.
	 */
	private void handleStatusIntent(Intent intent) {
		try {
			String msg = intent.getStringExtra("msg");
			String deviceToken = intent.getStringExtra("deviceToken");
			if (TextUtils.isEmpty(deviceToken) || TextUtils.isEmpty(msg)) {
				return;
			}
			if (devices != null && devices.size() > 0) {
				for (DeviceInfoList deviceInfo : devices) {
					if (deviceInfo.getDeviceToken().equals(deviceToken)) {
						if (!msg.equals(String.valueOf(deviceInfo.getOnlinestat()))) {
							try {
								deviceInfo.setOnlinestat(Integer.valueOf(msg));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							updateDeviceView();
							break;
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes 3 and 4 reload from the server. Any other code empties the devices and pages, so
	 * updateDeviceView takes its empty branch, clears the MQTT topic and stops MQTT.
	 */
	public void handleRefresh(RefreshEvent event) {
		switch (event.getMsg()) {
		case 3:
		case 4:
			loadDevices();
			break;
		default:
			if (devices != null) {
				devices.clear();
				deviceViews.clear();
			}
			showEmptyState();
            updateDeviceView();
			break;
		}
	}	

	public void registerStatusReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ypyt.pushservice.mqtt.status");
		filter.addAction("com.ypyt.pushservice.mqtt.warn");
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(statusReceiver, filter);
	}
	
	/**
	 * A non-empty list rebuilds the pager from a copy. An empty list initialises the key-value
	 * store before writing an empty MQTT topic, then stops MQTT.
	 */
	private void updateDeviceView() {
		if (devices != null && devices.size() > 0) {
			showDeviceContent();
			showDevices(new ArrayList<DeviceInfoList>(devices));
		} else {
			App.getInstence().initKeyValueDBService();
			App.getInstence().getKeyValueDBService().put("mqttTopic", "");
            App.getInstence().stopMqtt();
			showEmptyState();
        }
	}

	/**
	 * Pages are the views in the list given to the constructor, which showDevices sets to
	 * deviceViews, and each view is its own page key.
	 */
	class DeviceFlipperAdapter extends PagerAdapter {
        List<View> views;
        public DeviceFlipperAdapter(List<View> views){
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            // Removes by position from deviceViews; when the list has shrunk below the position,
            // the previous index is removed instead, for example position 2 with two views removes
            // index 1. Errors are only printed.
            if (views.size() < 1) {
                return;
            }
            try {
				if (position >= 0) {
					if (position < deviceViews.size()) {
						container.removeView(deviceViews.get(position));
					} else {
						container.removeView(deviceViews.get(position - 1));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the page at child index 0 and returns the view itself, which
            // isViewFromObject matches by identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

	}

	/**
	 * onAttach checks the hosting context against this empty interface.
	 */
	public interface FragmentCallback{
		
    }
}
