/*
 * Shows the add-failed screen, where the restart button does nothing until the user ticks a
 * confirmation row. Each tap on the row flips a shared selected flag and restyles the button to
 * match. A restart press with the flag set tries to finish ConnectDeviceActivity's static instance
 * and then opens AddDeviceActivity.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class ErrorActivity extends BaseActivity {

	private Button restartButton;//重新添加按钮
	private ImageView ivSelected;//选中标记图片
	private RelativeLayout selectLine;
	/**
	 * Mirrors the tick state and starts false, so restart stays inert until the row has been
	 * tapped once.
	 */
	private boolean selected = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.activity_error);
		setTitle(R.string.add_failed_title);
		ivSelected = findViewById(R.id.iv_selected);
		restartButton = findViewById(R.id.btn_restart);
		selectLine = findViewById(R.id.select_line);
		selectLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and swaps both the tick and the button between white
				// text on a solid blue shape and gray text on a hollow gray shape, so the button's
				// look always matches the flag.
				if(!selected){
					ivSelected.setSelected(true);
					selected = true;
					restartButton.setSelected(true);
					restartButton.setTextColor(getResources().getColor(R.color.white));
					restartButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
				}else{
					ivSelected.setSelected(false);
					selected = false;
					restartButton.setSelected(false);
					restartButton.setTextColor(getResources().getColor(R.color.text_999999));
					restartButton.setBackgroundResource(R.drawable.corner_gray_20_hollow);
				}
				
			}
		});
		restartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selected){
					// Any exception from finishing the connect screen, including a null static
					// instance, is swallowed, so AddDeviceActivity still opens.
					try {
						ConnectDeviceActivity.instance.finish();
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					intent.setClass(ErrorActivity.this, AddDeviceActivity.class);
					startActivity(intent);
				}
			}
		});

	}
	
	
}
