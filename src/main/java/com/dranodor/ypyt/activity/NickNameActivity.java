/*
 * Edits one text value for the caller and hands it back as a result. onCreate picks the mode from
 * the launching intent's extras and fills the field and title. A text watcher keeps the clear
 * button's visibility and the trimmed input in step with the field. The Save button then returns
 * that input under "nickName" in nickname mode or under "Name" in name mode.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class NickNameActivity extends BaseActivity {

	private EditText editText;
	private ImageView clearButton;
	private CharSequence currentText;
	private String inputText;
	/**
	 * The two flags always hold opposite values, because every branch that sets isNameMode also
	 * clears isNicknameMode.
	 */
	private boolean isNameMode = false;
	private boolean isNicknameMode = true;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			if (isNicknameMode) {
				Intent intent = new Intent();
				// 把数据添加到Intent
				intent.putExtra("nickName", inputText);
				this.setResult(RESULT_OK, intent);
				finish();
				isNicknameMode = true;
			}
			if (isNameMode) {
				Intent intent = new Intent();
				// 把数据添加到Intent
				intent.putExtra("Name", inputText);
				this.setResult(RESULT_OK, intent);
				finish();
				isNameMode = true;
			}

			finish();
			break;
		case R.id.iv_nickname_clear:
			// Clearing goes through the text watcher, which hides the clear button and sets
			// inputText to the empty string.
			editText.setText("");
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.activity_nickname);

		getRightView("Save").setOnClickListener(this);
		editText = findViewById(R.id.edt_nickname);
		clearButton = findViewById(R.id.iv_nickname_clear);
		clearButton.setOnClickListener(this);

		String nickname = getIntent().getStringExtra("nickname");
		String name = getIntent().getStringExtra("tvname");
		String first_name = getIntent().getStringExtra("first_name");
		String last_name = getIntent().getStringExtra("last_name");

		if (nickname != null) {
			editText.setText(nickname);
			this.setTitle(R.string.nickname);

		} else if (first_name != null) {
			// Both name branches show the "tvname" extra; the first_name and last_name extras act
			// only as flags.
			editText.setText(name);
			this.setTitle(R.string.first_name);
			isNameMode = true;
			isNicknameMode = false;

		} else if (last_name != null) {
			editText.setText(name);
			this.setTitle(R.string.last_name);
			isNameMode = true;
			isNicknameMode = false;

		} else {

			// With no mode extra the field shows "tvname", but nickname mode stays on, so the
			// result goes back under "nickName".
			editText.setText(name);
			this.setTitle("Name");
		}

		// The watcher is added after the initial setText, so the prefilled text neither sets
		// inputText nor changes the clear button.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				currentText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (currentText != null && currentText.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				}
				if (currentText == null || currentText.length() == 0) {
					clearButton.setVisibility(View.INVISIBLE);
				}
				inputText = editText.getText().toString().trim();

			}
		});

		try {
			// getStringExtra returns null when the extra is absent, so equals throws and the empty
			// catch keeps the modes set above. PersonInfoActivity's intents carry no "name" extra.
			if (getIntent().getStringExtra("name").equals("name")) {
				this.setTitle("Name");
				isNameMode = true;
				isNicknameMode = false;
			}
		} catch (Exception e) {

		}

	}

}
