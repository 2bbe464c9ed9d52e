/*
 * Shows a splash screen that holds for 1.5 seconds, then opens GuideActivity on a first login or
 * NewMainActivity otherwise, and finishes itself. An intent carrying an "exit" extra finishes the
 * screen at once, before any animation starts.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class SplashActivity extends BaseActivity {
    private LinearLayout splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashLayout = findViewById(R.id.spla_line);

        // Only the presence of the extra is checked; its value is ignored.
        if (this.getIntent().hasExtra("exit")) {
            this.finish();
            return;
        }

        startSplashAnimation();
    }

    private void startSplashAnimation() {
        // Alpha goes from 1 to 1, so nothing visibly fades; the animation serves as a 1500 ms
        // timer whose end callback does the routing.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (App.isFirstLogin()) {
                    /**
                     * 先跳转到引导页
                     */
                    startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, NewMainActivity.class));
                }
                // Finishing the splash means back from the next screen does not return here.
                SplashActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starting the animation on the layout starts the countdown.
        splashLayout.startAnimation(alphaAnimation);
    }
}
