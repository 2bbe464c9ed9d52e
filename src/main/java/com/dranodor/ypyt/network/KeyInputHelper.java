/*
 * Detects a delete key press on an EditText whose text is already empty, returning false for any
 * other key or for non-empty text.
 */
package com.dranodor.ypyt.network;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入法键盘助手类
 */
public class KeyInputHelper {

	/**
	 * BACKSPACE键
	 */
	public static boolean isBackspaceOnEmpty(int keyCode, EditText edittext) {
		if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(edittext.getText().toString()))
			return true;
		return false;
	}
}
