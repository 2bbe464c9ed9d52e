/*
 * Binds a NewHomePagerFragment's views in the ButterKnife style. The constructor looks up each
 * view by id in the given root, stores it in the fragment's fields and attaches click handlers
 * that forward to fragment methods; unbind undoes all of this. Several pairs of views share one
 * handler, so a layout and its arrow image, or an icon and its text, react the same way. The
 * constructor needs an inflated layout that contains every listed id, and unbind may be called
 * only once per binding.
 */
package com.dranodor.ypyt.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.widget.AutoScrollViewPager;

public class NewHomePagerFragment_ViewBinding implements Unbinder {

    /**
     * Target fragment, set to null by unbind; a second unbind call detects the earlier one by
     * finding it null.
     */
    private NewHomePagerFragment fragment;
    /**
     * Raw views that received click listeners, kept so that unbind can detach those listeners;
     * views bound without a handler are not kept here.
     */
    private View saoShareView, leftArrowLayoutView, leftArrowImageView, rightArrowLayoutView, rightArrowImageView,
            deleteImageView, shareImageView, shareTextView, deleteTextView, addDeviceTextView, deviceNoneView;

    public NewHomePagerFragment_ViewBinding(final NewHomePagerFragment fragment, View source) {
        this.fragment = fragment;

        // findRequiredViewAsType looks up and casts in one step and fails with the quoted
        // description if the id is missing or the view has another type, so a layout lacking any
        // of these ids fails at bind time.
        fragment.autoScrollViewPager = Utils.findRequiredViewAsType(source, R.id.new_banner, "field 'autoScrollViewPager'", AutoScrollViewPager.class);

        // Views with a handler are first found as a plain View and then cast for the fragment
        // field, so the same reference can be stored for removing the listener later.
        saoShareView = Utils.findRequiredView(source, R.id.sao_share, "field 'sao_share' and method 'sao_shareClick'");
        fragment.sao_share = Utils.castView(saoShareView, R.id.sao_share, "field 'sao_share'", ImageView.class);
        // DebouncingOnClickListener suppresses rapid repeat taps and forwards accepted clicks to
        // the named fragment method.
        saoShareView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                fragment.sao_shareClick(v);
            }
        });

        // Both the left arrow layout and its image call leftArrow, so a tap on either does the
        // same thing.
        leftArrowLayoutView = Utils.findRequiredView(source, R.id.llt_left_arrow, "field 'mLltLeftArrow' and method 'leftArrow'");
        fragment.mLltLeftArrow = Utils.castView(leftArrowLayoutView, R.id.llt_left_arrow, "field 'mLltLeftArrow'", LinearLayout.class);
        leftArrowLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                fragment.leftArrow(v);
            }
        });

        leftArrowImageView = Utils.findRequiredView(source, R.id.img_left_arrow, "field 'mImgLeftArrow' and method 'leftArrow'");
        fragment.mImgLeftArrow = Utils.castView(leftArrowImageView, R.id.img_left_arrow, "field 'mImgLeftArrow'", ImageView.class);
        leftArrowImageView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                fragment.leftArrow(v);
            }
        });

        // The right arrow pair mirrors the left one, and both of its views call rightArrow.
        rightArrowLayoutView = Utils.findRequiredView(source, R.id.llt_right_arrow, "field 'mLltRightArrow' and method 'rightArrow'");
        fragment.mLltRightArrow =  Utils.castView(rightArrowLayoutView, R.id.llt_right_arrow, "field 'mLltRightArrow'", LinearLayout.class);
        rightArrowLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.rightArrow(v);
            }
        });

        // The status row, pager, title and online icon get no listener, so none of them is kept in
        // a local field.
        fragment.mLltDeviceStatus = Utils.findRequiredViewAsType(source, R.id.llt_device_status, "field 'mLltDeviceStatus'", LinearLayout.class);
        rightArrowImageView = Utils.findRequiredView(source,R.id.img_right_arrow,"field 'mImgRightArrow' and method 'rightArrow'");
        fragment.mImgRightArrow = Utils.castView(rightArrowImageView, R.id.img_right_arrow, "field 'mImgRightArrow'", ImageView.class);
        rightArrowImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.rightArrow(v);
            }
        });
        fragment.mFlipper = Utils.findRequiredViewAsType(source, R.id.flipper, "field 'mFlipper'", ViewPager.class);
        fragment.mTvDeviceTitle = Utils.findRequiredViewAsType(source, R.id.tv_device_title, "field 'mTvDeviceTitle'", TextView.class);
        fragment.mImgOnline = Utils.findRequiredViewAsType(source, R.id.img_online, "field 'mImgOnline'", ImageView.class);

        // The delete icon and the delete text both route to moreClick.
        deleteImageView = Utils.findRequiredView(source, R.id.img_delete, "field 'mImgDelete' and method 'moreClick'");
        fragment.mImgDelete = Utils.castView(deleteImageView, R.id.img_delete, "field 'mImgDelete'", ImageView.class);
        deleteImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.moreClick(v);
            }
        });

        // The share icon and the share text both route to shareClick.
        shareImageView =Utils.findRequiredView(source, R.id.img_share, "field 'mImgShare' and method 'shareClick'");
        fragment.mImgShare = Utils.castView(shareImageView, R.id.img_share, "field 'mImgShare'", ImageView.class);
        shareImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.shareClick(v);
            }
        });

        shareTextView = Utils.findRequiredView(source, R.id.share, "field 'mShare' and method 'shareClick'");
        fragment.mShare = Utils.castView(shareTextView, R.id.share, "field 'mShare'", TextView.class);
        shareTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.shareClick(v);
            }
        });
        fragment.mOnline = Utils.findRequiredViewAsType(source, R.id.online, "field 'mOnline'", TextView.class);
        deleteTextView = Utils.findRequiredView(source,R.id.delete,"field 'mDelete' and method 'moreClick'");
        fragment.mDelete = Utils.castView(deleteTextView, R.id.delete, "field 'mDelete'", TextView.class);
        deleteTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.moreClick(v);
            }
        });

        // The add-device text and the empty-device layout both call addDeviceClick.
        addDeviceTextView = Utils.findRequiredView(source, R.id.tv_add_device, "field 'mTvAddDevice' and method 'addDeviceClick'");
        fragment.mTvAddDevice = Utils.castView(addDeviceTextView,R.id.tv_add_device, "field 'mTvAddDevice'", TextView.class);
        addDeviceTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.addDeviceClick(v);
            }
        });

        // The banner container and the dot row are bound without handlers.
        fragment.bannerGroup = Utils.findRequiredViewAsType(source, R.id.rel_pager, "field 'bannerGroup'", RelativeLayout.class);
        fragment.newDotLayout = Utils.findRequiredViewAsType(source, R.id.new_dot, "field 'newDotLayout'", LinearLayout.class);

        deviceNoneView = Utils.findRequiredView(source, R.id.llt_device_none, "field 'mLltDeviceNone' and method 'addDeviceClick'");
        fragment.mLltDeviceNone = Utils.castView(deviceNoneView, R.id.llt_device_none, "field 'mLltDeviceNone'", LinearLayout.class);

        deviceNoneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.addDeviceClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copies the field to a local so the binding can be marked cleared before the fragment's
        // fields are nulled; a second call finds null and throws.
        NewHomePagerFragment fragment = this.fragment;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;
        // Nulls every view field the constructor set on the fragment, so the fragment holds no
        // views after unbind.
        fragment.autoScrollViewPager = null;
        fragment.sao_share = null;
        fragment.mLltLeftArrow = null;
        fragment.mImgLeftArrow = null;
        fragment.mLltRightArrow = null;
        fragment.mLltDeviceStatus = null;
        fragment.mImgRightArrow = null;
        fragment.mFlipper = null;
        fragment.mTvDeviceTitle = null;
        fragment.mImgOnline = null;
        fragment.mImgDelete = null;
        fragment.mImgShare = null;
        fragment.mShare = null;
        fragment.mOnline = null;
        fragment.mDelete = null;
        fragment.mTvAddDevice = null;
        fragment.bannerGroup = null;
        fragment.newDotLayout = null;
        fragment.mLltDeviceNone = null;

        // Each listener is detached before its reference is dropped. The anonymous listeners
        // capture the fragment, so leaving them on the views would keep the fragment reachable
        // from the view tree.
        saoShareView.setOnClickListener(null);
        saoShareView = null;
        leftArrowLayoutView.setOnClickListener(null);
        leftArrowLayoutView = null;
        leftArrowImageView.setOnClickListener(null);
        leftArrowImageView = null;
        rightArrowLayoutView.setOnClickListener(null);
        rightArrowLayoutView = null;
        rightArrowImageView.setOnClickListener(null);
        rightArrowImageView = null;
        deleteImageView.setOnClickListener(null);
        deleteImageView = null;
        shareImageView.setOnClickListener(null);
        shareImageView = null;
        shareTextView.setOnClickListener(null);
        shareTextView = null;
        deleteTextView.setOnClickListener(null);
        deleteTextView = null;
        addDeviceTextView.setOnClickListener(null);
        addDeviceTextView = null;
        deviceNoneView.setOnClickListener(null);
        deviceNoneView = null;
    }
}
