/*
 * Provides a form for choosing a new password with two inputs, a show or hide toggle per input,
 * and a submit button. Submit checks, in order, that both values pass Utils.isPassword, are
 * non-empty, are 6 to 20 characters after trimming, and are equal. It then shows the loading
 * dialog and posts the value as newPassword to "modify-password". parseData hides the loader, and
 * on success toasts and finishes; failures only toast. onKey consumes a backspace on an empty
 * field, as decided by KeyInputHelper.
 */
package com.dranodor.ypyt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.KeyInputHelper;
import com.dranodor.ypyt.utils.Utils;

import java.util.HashMap;

/**
 * 功能描述： 设置密码
 */

public class SettingPasswordActivity extends TaskActivity implements View.OnClickListener, View.OnKeyListener {
    private EditText passwordInput1;//密码第一框
    private EditText passwordInput2;//密码第二框
    private Button commitButton;//确定按钮
    private ImageView eyeButton1;//密码眼睛图标
    private ImageView eyeButton2;//密码眼睛图标

    /**
     * 0 means masked, the default, and 1 means shown; each eye click flips it.
     */
    private int passwordVisibleState1;//密码是否可见
    private int passwordVisibleState2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting_password);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_settingpassword).setOnClickListener(this);
        passwordInput1 = findViewById(R.id.password_input1);
        passwordInput2 = findViewById(R.id.password_input2);
        commitButton = findViewById(R.id.password_commit);
        eyeButton1 = findViewById(R.id.eye1);
        eyeButton2 = findViewById(R.id.eye2);

        // Both fields share the one onKey handler, which tells them apart by view id.
        passwordInput1.setOnKeyListener(this);
        passwordInput2.setOnKeyListener(this);

        commitButton.setOnClickListener(this);
        eyeButton1.setOnClickListener(this);
        eyeButton2.setOnClickListener(this);
        UpVerifyCodeBt(commitButton, passwordInput2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back_settingpassword:
                finish();
                break;
            case R.id.password_commit:
                // Both values are trimmed, so surrounding spaces count toward neither the length
                // nor the password.
                String passwordStr1 = passwordInput1.getText().toString().trim();
                String passwordStr2 = passwordInput2.getText().toString().trim();
                // A failed format check toasts and returns, skipping the hideKeyBoard call at the
                // end of onClick.
                if (Utils.isPassword(passwordStr1) && Utils.isPassword(passwordStr2)) {
                    if (!TextUtils.isEmpty(passwordStr1) && !TextUtils.isEmpty(passwordStr2)) {
                        // Length bounds are inclusive 6 to 20: "abc12" with 5 characters fails, as
                        // does any 21-character value.
                        if (passwordStr1.length() < 6 || passwordStr2.length() < 6 || passwordStr1.length() > 20 || passwordStr2.length() > 20) {
                            Toast("Password length is not correct");
                            break;
                        }
                        if (passwordStr1.equals(passwordStr2)) {
                            showLoadDialog();
                            // 提交新密码
                            params = new HashMap<String, String>();
                            // Only the second value is sent; it equals the first on this path.
                            params.put("newPassword", passwordStr2);
                            post("modify-password", true, false, BaseResult.class);
                        } else {
                            Toast("The passwords you typed do not match. Type the same password in both text boxes.");
                        }
                    } else {

                        Toast("password is empty");
                    }

                } else {
                    Toast("Password is make up with 6-20 bit letters or numbers");
                    return;
                }
                break;
            case R.id.eye1:
                // From 0 the text is shown as plain characters with the open-eye icon; from 1 it
                // is masked again with the closed-eye icon.
                if (passwordVisibleState1 == 0) {
                    passwordInput1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeButton1.setImageResource(R.drawable.eye);
                    passwordVisibleState1 = 1;
                } else {
                    passwordInput1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeButton1.setImageResource(R.drawable.eye_no);
                    passwordVisibleState1 = 0;
                }
                break;
            case R.id.eye2:
                if (passwordVisibleState2 == 0) {
                    passwordInput2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeButton2.setImageResource(R.drawable.eye);
                    passwordVisibleState2 = 1;
                } else {
                    passwordInput2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeButton2.setImageResource(R.drawable.eye_no);
                    passwordVisibleState2 = 0;
                }


                break;
            default:
                break;
        }
        // Runs after every click except the format failure above.
        hideKeyBoard();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        switch (v.getId()) {
            case R.id.password_input1:
                // Returning true consumes the key; returning false lets the EditText handle it
                // normally.
                if (KeyInputHelper.isBackspaceOnEmpty(keyCode, passwordInput1)) {
                    return true;
                }
                break;
            case R.id.password_input2:
                if (KeyInputHelper.isBackspaceOnEmpty(keyCode, passwordInput2)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void parseData(String url, BaseResult result) {
        super.parseData(url, result);
        hideLoadDialog();
        // A null result leaves only the hidden loader, with no message.
        if (result != null) {
            if (result.isResultSuccess()) {
                // Non-breaking spaces keep the toast text from wrapping between words.
                Toast("Modify\u00a0password\u00a0successfully");
                finish();
            } else {
                Toast("Modify\u00a0password\u00a0failure");
            }
        }

    }

}
