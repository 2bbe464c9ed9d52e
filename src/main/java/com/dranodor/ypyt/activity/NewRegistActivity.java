/*
 * Serves three flows on one screen, chosen by the "from" extra: "regist" registers an email
 * account, "modify" changes the account email, and any other value resets a forgotten password.
 * Every flow first requests an email verification code, guarded by a 60 second countdown, and then
 * submits that code. Registration and reset go through registerByEmail. Its LoginCallback saves
 * the session and chains to getMyInfo, and MyInfoCallback closes the screen once the profile is
 * stored. The modify flow hides the password fields and returns the new email to the caller as the
 * activity result.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.session.UserSession;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.ApiClient;
import com.dranodor.ypyt.network.httpmanager.AppApi;
import com.dranodor.ypyt.network.httpmanager.responsedata.LoginResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoUtil;
import com.dranodor.ypyt.network.httpmanager.responsedata.VerifyCodePOJO;
import com.dranodor.ypyt.receiver.LoginFinishEvent;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class NewRegistActivity extends TaskActivity {

    EditText accountEdit, passwordEdit, repeatPasswordEdit, verifyCodeEdit;
    Button signButton;
    TextView getCodeView, agreementView;
    RelativeLayout agreementLayout;
    private CodeCountDownTimer countDownTimer;
    private String account, password, verifyCode, repeatPassword;
    /**
     * Replaced in onCreate by the "from" extra before initViews reads it.
     */
    private String fromType = "";
    private ImageView passwordEyeView, repeatPasswordEyeView;
    /**
     * 0 means the field is masked and 1 means it shows plain text; each eye click flips the value.
     */
    private int passwordVisibleState, repeatPasswordVisibleState;

    public NewRegistActivity() {
        KeyValueDBService.getInstance(context);
    }

    public void initViews() {
        accountEdit = findViewById(R.id.tv_account_phone);
        passwordEdit = findViewById(R.id.edt_phone_pwd);
        repeatPasswordEdit = findViewById(R.id.re_edit_pwd);
        verifyCodeEdit = findViewById(R.id.edit_get_code);
        agreementLayout = findViewById(R.id.tv_web);
        agreementView = findViewById(R.id.tv_xieyi_head);
        getCodeView = findViewById(R.id.get_new_verify_code);
        signButton = findViewById(R.id.btn_sign);
        passwordEyeView = findViewById(R.id.eye1);
        repeatPasswordEyeView = findViewById(R.id.eye2);
        agreementLayout.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        signButton.setOnClickListener(this);
        passwordEyeView.setOnClickListener(this);
        repeatPasswordEyeView.setOnClickListener(this);
        // Register mode appends link-styled agreement text. Modify fills in the current account
        // and hides both password rows. Any other value renames the button and hides the agreement
        // line.
        if (fromType.equals("regist")) { /*注册*/
            agreementView.append(Html.fromHtml("&nbsp;&nbsp;<a href=\"haha\">Agreement and Privacy Policy.</a> "));
        } else if (fromType.equals("modify")) { /*修改邮箱*/
            accountEdit.setText(getIntent().getStringExtra("account"));
            signButton.setText(R.string.Modify_btn);
            findViewById(R.id.line_password).setVisibility(View.GONE);
            findViewById(R.id.line_reenter_password).setVisibility(View.GONE);
            findViewById(R.id.password_linear).setVisibility(View.GONE);
            findViewById(R.id.reenter_password_linear).setVisibility(View.GONE);
            agreementView.setText(R.string.toast_change_email);
        } else { /*忘记密码*/
            signButton.setText(R.string.sign_in);
            agreementView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_web:
                // The agreement row opens the web page only in register mode.
                if (!fromType.equals("regist"))
                    return;
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("url", "http://www.agreement-site.example/app/agreement_en.html");
                startActivity(intent);
                break;
            case R.id.get_new_verify_code:
                /*获取验证码*/
                account = accountEdit.getText().toString().trim();
                // Only emptiness is checked here; the email format is checked on submit.
                if (TextUtils.isEmpty(account)) {
                    Toast(context.getResources().getString(R.string.email_format_error));
                    return;
                }
                // One timer is created and reused, and start() runs the 60 s countdown from the
                // top again.
                if (countDownTimer == null) {
                    countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                }
                countDownTimer.start();
                UpVerifyCodeBt(signButton, verifyCodeEdit);
                Map<String, String> map = new HashMap<String, String>();
                // loginType tells the server the purpose: 0 for register, 1 for "forget", 2
                // otherwise. A "from" value such as "reset" is shown as a password reset, yet it
                // sends 2 here and 1 on submit.
                if (fromType.equals("regist")) {
                    map.put("loginType", "0");
                } else if (fromType.equals("forget")) {
                    map.put("loginType", "1");
                } else {
                    map.put("loginType", "2");
                }
                AppApi.sendEmailVerifyCode(new VerifyCodeCallback(), 3, this, account, map);
                break;
            case R.id.btn_sign:
                verifyCode = verifyCodeEdit.getText().toString().trim();
                account = accountEdit.getText().toString().trim();
                // The modify path checks only the code and the email format, since it has no
                // password fields.
                if (fromType.equals("modify")) {
                    /*修改邮箱*/
                    if (TextUtils.isEmpty(verifyCode)) {
                        Toast(context.getResources().getString(R.string.verifycode_cant_null));
                    } else if (TextUtils.isEmpty(account) || !Utils.isEmail(account)) {
                        Toast(context.getResources().getString(R.string.email_format_error));
                    } else {
                        AppApi.modifyEmail(new ApiClient.ResponseCallback<VerifyCodePOJO>() {
                            @Override
                            public void onResult(int requestCode, int errorCode, VerifyCodePOJO result) {
                                // On success the uid is stored through both Const and UserSession,
                                // and the email goes into the key-value store.
                                // PersonInfoActivity's static fields carry the new address, and
                                // the caller gets Const.MODIFYMOBILE with an "email" extra.
                                if (result != null && result.getCode() == BaseResult.RESULT_SUCCESS) { /*修改邮箱成功*/
                                    Const.setUid(context, result.getUid() + "");
                                    UserSession.saveUid(context, result.getUid() + "");
                                    KeyValueDBService.getInstance(context).put("email", account);
                                    PersonInfoActivity.emailUpdated = true;
                                    PersonInfoActivity.pendingEmail = account;
                                    hideLoadDialog();
                                    Toast(context.getResources().getString(R.string.Modify_success));
                                    Intent intent = new Intent();
                                    intent.putExtra("email", account);
                                    setResult(Const.MODIFYMOBILE, intent);
                                    finish();
                                } else { /*修改邮箱失败*/
                                    // The server message is shown only when there is one; the
                                    // loading dialog is hidden either way.
                                    if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                                        Toast(result.getMessage());
                                    }
                                    hideLoadDialog();
                                }
                            }
                        }, 1, account, this, verifyCode);
                    }
                } else {
                    /*注册或者忘记密码*/
                    password = passwordEdit.getText().toString().trim();
                    repeatPassword = repeatPasswordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        Toast(context.getResources().getString(R.string.verifycode_cant_null));
                    } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20 || !Utils.isPassword(password)) {
                        Toast(context.getResources().getString(R.string.enter_tips));
                    } else if (!password.equals(repeatPassword)) {
                        Toast(context.getResources().getString(R.string.pwd_dialog_sure));
                    } else if (TextUtils.isEmpty(account) || !Utils.isEmail(account)) {
                        Toast(context.getResources().getString(R.string.email_format_error));
                    } else {
                        Map<String, String> map1 = new HashMap<String, String>();
                        // Every mode other than register, "forget" included, sends 1 here.
                        if (fromType.equals("regist")) {
                            map1.put("loginType", "0");
                        } else {
                            map1.put("loginType", "1");
                        }
                        AppApi.registerByEmail(new LoginCallback(), 1, this, account, verifyCode, password, map1);
                    }
                }
                break;
            case R.id.eye1:
                /*眼睛1*/
                if (passwordVisibleState == 0) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEyeView.setImageResource(R.drawable.eye);
                    passwordVisibleState = 1;
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEyeView.setImageResource(R.drawable.eye_no);
                    passwordVisibleState = 0;
                }
                break;
            case R.id.eye2:
                /*眼睛2*/
                if (repeatPasswordVisibleState == 0) {
                    repeatPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    repeatPasswordEyeView.setImageResource(R.drawable.eye);
                    repeatPasswordVisibleState = 1;
                } else {
                    repeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    repeatPasswordEyeView.setImageResource(R.drawable.eye_no);
                    repeatPasswordVisibleState = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_new_regist);
        fromType = getIntent().getStringExtra("from");
        if (fromType.equals("regist")) {//注册
            setTitle(R.string.register);
        } else if (fromType.equals("modify")) {
            setTitle(R.string.change_email);/*更改邮箱*/
        } else {
            setTitle(R.string.forget_pwd);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadDialog();
    }

    class VerifyCodeCallback implements ApiClient.ResponseCallback<BaseResult> {
        @Override
        public void onResult(int requestCode, int errorCode, BaseResult result) {
            hideLoadDialog();
            if (result != null && result.isResultSuccess()) {
                Toast(getResources().getString(R.string.verify_code_success));
            }
        }
    }

    class LoginCallback implements ApiClient.ResponseCallback<LoginResult> {
        @Override
        public void onResult(int requestCode, int errorCode, LoginResult result) {
            hideLoadDialog();
            if (result != null && result.isResultSuccess()) {
                Const.setUid(context, result.getUid() + "");/*用户登陆成功后将用户uid存起来*/
                KeyValueDBService db = KeyValueDBService.getInstance(context);
                // Offset between the server and device clocks. For example, server time 1000500
                // against a local 1000000 gives 500, stored as the string "time_gap".
                long timeGap = result.getSystime() - System.currentTimeMillis();
                // The same safe token is stored under both "token" and "newToken".
                db.put("token", result.getSafeToken());
                db.put("newToken", result.getSafeToken());
                db.put("deviceToken", result.getDeviceToken());
                db.put("token_expireAt", result.getExpireAt() + "");
                db.put("email", account);
                db.put("time_gap", timeGap + "");
                db.put("uid", result.getUid() + "");
                // Called after all session keys are written; the profile request follows, and its
                // answer decides whether the flow succeeds.
                App.getInstence().initKeyValueDBService();
                AppApi.getMyInfo(new MyInfoCallback(), 4, context);
            } else {
                showResponseErrorToast(result);
            }
        }
    }

    /**
     * Last step of register and reset. The screen closes and LoginFinishEvent(1) is posted only
     * when the profile was fetched and saved; on failure the screen stays open.
     */
    class MyInfoCallback implements ApiClient.ResponseCallback<MyInfoPOJO> {

        @Override
        public void onResult(int requestCode, int errorCode, MyInfoPOJO result) {
            hideLoadDialog();
            if (result != null && result.isResultSuccess()) {
                MyInfoUtil myInfoUtil = new MyInfoUtil(context);
                myInfoUtil.saveMyInfo(result);
                // "forget" shows the sign-in text; every other mode shows the sign-up text.
                if (fromType.equals("forget")) {
                    Toast(getResources().getString(R.string.sign_in_success));
                } else {
                    Toast(getResources().getString(R.string.sign_up_success));
                }
                EventBus.getDefault().post(new LoginFinishEvent(1));
                finish();
            } else {
                if (fromType.equals("forget")) {
                    Toast(getResources().getString(R.string.sign_up_fail));
                } else {
                    Toast(getResources().getString(R.string.sign_up_fail));
                }
            }
        }
    }


    /**
     * 获取验证码计时
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * White, read once in the constructor and reused on each tick and at the end.
         */
        int textColor;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            textColor = getResources().getColor(R.color.white);
        }

        @Override
        public void onFinish() {
            // At the end the text, color and clickability come back, so a new code can be
            // requested.
            getCodeView.setText(R.string.getverifycode);
            getCodeView.setTextColor(textColor);
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is turned off on every tick, so the view stays disabled until onFinish.
            getCodeView.setClickable(false);
            // Whole seconds come from integer division: 59400 ms left gives "Resend in 59s".
            String text = "Resend in " + millisUntilFinished / 1000 + "s";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Colors the characters from index 5 to the end of the text.
            style.setSpan(new ForegroundColorSpan(textColor), 5, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getCodeView.setText(style);
        }

    }
}
