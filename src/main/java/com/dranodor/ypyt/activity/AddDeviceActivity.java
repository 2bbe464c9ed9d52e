/*
 * First step of adding a device: an animated picture plays, and the user must tick the agreement
 * line before Next opens ConnectDeviceActivity. Tapping the tips text toggles a guidance overlay,
 * which is inflated from a ViewStub on first use. Entering the screen also restarts PushService if
 * it is not running, through reSubscribeMessage.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.utils.DensityUtils;

public class AddDeviceActivity extends TaskActivity {

    /**
     * Started in onCreate and stopped in onDestroy.
     */
    private AnimationDrawable animation;
    private RelativeLayout selectLine;
    private ImageView selectedIcon;

    private ImageView wifiPic;
    private TextView tipsText;

    private Button nextButton;
    /**
     * Toggled by taps on selectLine; Next ignores clicks while it is false.
     */
    private boolean agreed = false;

    private RelativeLayout shareGuidanceLayout;
    private ViewStub shareGuidanceStub;

    /**
     * Tracks whether the overlay is visible; tapping the overlay itself also resets it, so the
     * tips toggle stays in step.
     */
    private boolean guidanceShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_add_device);
        setTitle(R.string.Click_Add_device);

        // Starts PushService only if it is not already running.
        App.getInstence().reSubscribeMessage();
        nextButton = findViewById(R.id.btn_next);
        selectLine = findViewById(R.id.select_line);
        selectedIcon = findViewById(R.id.iv_selected);
        wifiPic = findViewById(R.id.wifi_pic);
        tipsText = findViewById(R.id.add_tips2);
        shareGuidanceStub = findViewById(R.id.share_guidance);

        wifiPic.setImageResource(R.drawable.animation_device);
        // The cast needs R.drawable.animation_device to be an animation-list drawable.
        animation = (AnimationDrawable) wifiPic.getDrawable();
        animation.start();

        selectLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the tick and restyles Next: white on solid blue when agreed, grey
                // on a hollow outline otherwise.
                if (!agreed) {
                    selectedIcon.setSelected(true);
                    agreed = true;
                    nextButton.setSelected(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
                } else {
                    selectedIcon.setSelected(false);
                    agreed = false;
                    nextButton.setSelected(false);
                    nextButton.setTextColor(getResources().getColor(R.color.text_999999));
                    nextButton.setBackgroundResource(R.drawable.corner_gray_20_hollow);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    Intent intent = new Intent();
                    intent.setClass(AddDeviceActivity.this, ConnectDeviceActivity.class);
                    startActivity(intent);
                }
            }
        });
        tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ViewStub can be inflated only once, so the inflated layout is kept in
                // shareGuidanceLayout and reused on later taps.
                if (shareGuidanceLayout == null) {
                    shareGuidanceStub = findViewById(R.id.share_guidance);
                    shareGuidanceLayout = (RelativeLayout)shareGuidanceStub.inflate();
                }
                if (!guidanceShown) {
                    showGuidance(shareGuidanceLayout, true);
                    guidanceShown = true;
                } else {
                    hideGuidance(shareGuidanceLayout, true);
                    guidanceShown = false;
                }
            }
        });
    }

    /**
     * Shows the overlay with a 15 dp right padding on its image, converted to pixels; a tap on the
     * overlay hides it and clears guidanceShown.
     */
    private void showGuidance(final View guidance, boolean slide) {
        guidance.setVisibility(View.VISIBLE);
        ImageView imageShower = guidance.findViewById(R.id.image_shower);

        imageShower.setPadding(0, 0, DensityUtils.dipTopx(getContext(),15.0F),0);
        imageShower.setImageResource(R.drawable.add_tips_dialog);
        guidance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidance.setVisibility(View.GONE);
                guidanceShown = false;
            }
        });
    }

    /**
     * Hides the overlay; guidanceShown is updated by the caller.
     */
    private void hideGuidance(View guidance, boolean slide) {
        guidance.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the frame animation started in onCreate.
        animation.stop();
    }
}
