/*
 * Hosts sign-in and sign-up on one screen as two switchable tab layouts, with password visibility
 * toggles, an email verification-code request with a 60-second resend countdown, and a link to an
 * agreement page. Sign-in calls loginByEmail and sign-up calls registerByEmail. On success both
 * callbacks store the token, uid, expiry, device token and server clock offset in
 * KeyValueDBService, reinitialize the app's key-value service, then request the user's info; that
 * callback saves it, posts RefreshEvent(3) and finishes. onCreate builds the views before
 * autoLoginIfSaved, which can jump straight to NewMainActivity. A LoginFinishEvent on the EventBus
 * also closes the screen.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.AppApi;
import com.dranodor.ypyt.network.httpmanager.ApiClient;
import com.dranodor.ypyt.network.httpmanager.responsedata.LoginPasswordPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.LoginResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoUtil;
import com.dranodor.ypyt.receiver.LoginFinishEvent;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Every listener set with this routes here to onClick, which dispatches on view id.
 */
public class NewLoginActivity extends TaskActivity {
    TextView signinTab;
    TextView signupTab;
    LinearLayout signinLayout;
    LinearLayout signupLayout;
    EditText signinAccountInput;
    EditText signinPwdInput;
    TextView forgetPwdView;
    TextView signinButton;
    EditText signupAccountInput;
    EditText signupPwdInput;
    EditText signupConfirmInput;
    EditText signupCodeInput;
    ImageView signupPwdEye;
    ImageView signupConfirmEye;
    ImageView signinEyeIcon;

    Button signupButton;

    /**
     * Visibility state of the three password fields: 0 means masked and 1 means shown; each starts
     * at 0.
     */
    private int signinPwdVisible;
    private int signupPwdVisible;
    private int signupConfirmVisible;
    TextView getCodeView;
    private CodeCountDownTimer timeCount;
    private ImageView backView;
    RelativeLayout webAgreementLayout;
    TextView agreementView;
    private ImageView signupTabArrow;
    private ImageView signinTabArrow;

    /**
     * Copies the action extra into the inherited action field, then skips the form only when token
     * and newToken are both stored and neither isLogout nor forceLogin is true; after a logout
     * with isLogout true the form stays even though tokens are saved.
     */
    private void autoLoginIfSaved() {
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        boolean isLogout = intent.getBooleanExtra("isLogout", false);
        boolean noAutoLogin = intent.getBooleanExtra("forceLogin", false);
        KeyValueDBService dbService = KeyValueDBService.getInstance(this);
        String token = dbService.findValue("token");
        String newToken = dbService.findValue("newToken");
        if (!isLogout && token != null && newToken != null && !noAutoLogin) {
            Intent mainIntent = new Intent(this, NewMainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * The active tab gets the blue text color and its arrow, and the other tab turns gray and
     * loses its arrow; showSignupTab is the mirror image.
     */
    private void showSigninTab() {
        signinLayout.setVisibility(View.VISIBLE);
        signupLayout.setVisibility(View.GONE);
        signinTab.setTextColor(getResources().getColor(R.color.color_3664dc));
        signupTab.setTextColor(getResources().getColor(R.color.color_b5b9cb));
        signinTabArrow.setVisibility(View.VISIBLE);
        signupTabArrow.setVisibility(View.GONE);
    }

    private void initSigninViews() {
        signinAccountInput = findViewById(R.id.tv_account_num);
        signinPwdInput = findViewById(R.id.edt_phone);
        forgetPwdView = findViewById(R.id.tv_forget_pwd);
        signinButton = findViewById(R.id.tv_sign_in);
        signinButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    private void showSignupTab() {
        signinLayout.setVisibility(View.GONE);
        signupLayout.setVisibility(View.VISIBLE);

        signupTab.setTextColor(getResources().getColor(R.color.color_3664dc));
        signinTab.setTextColor(getResources().getColor(R.color.color_b5b9cb));
        signupTabArrow.setVisibility(View.VISIBLE);
        signinTabArrow.setVisibility(View.GONE);
    }

    private void initSignupViews() {
        signupAccountInput = findViewById(R.id.tv_account_phone);
        signupPwdInput = findViewById(R.id.edt_phone_pwd);
        signupConfirmInput = findViewById(R.id.re_edit_pwd);
        signupCodeInput = findViewById(R.id.edit_get_code);
        webAgreementLayout = findViewById(R.id.tv_web);
        agreementView = findViewById(R.id.tv_xieyi_head);
        getCodeView = findViewById(R.id.get_new_verify_code);
        signupButton = findViewById(R.id.btn_sign);

        signupPwdEye = findViewById(R.id.eye1);
        signupConfirmEye = findViewById(R.id.eye2);
        webAgreementLayout.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        signupButton.setOnClickListener(this);

        signupPwdEye.setOnClickListener(this);
        signupConfirmEye.setOnClickListener(this);
        // Appends the privacy policy title as an HTML anchor after two non-breaking spaces, after
        // whatever text the layout already gives the view.
        agreementView.append(Html.fromHtml("&nbsp;&nbsp;" + "<a href=\"haha\">" + getString(R.string.Privacy_Policy) + "</a> "));
    }

    private void findTabViews() {
        backView = findViewById(R.id.img_back_view);
        signinLayout = findViewById(R.id.signin);
        signupLayout = findViewById(R.id.signup);
        signinTab = findViewById(R.id.signinbtn);
        signupTab = findViewById(R.id.signupbtn);
        signinTabArrow = findViewById(R.id.sign_in_sanjiao);
        signupTabArrow = findViewById(R.id.sign_up_sanjiao);
        signinEyeIcon = findViewById(R.id.signin_eye);
        signinTab.setOnClickListener(this);
        signupTab.setOnClickListener(this);
        signinTabArrow.setOnClickListener(this);
        signupTabArrow.setOnClickListener(this);
        signinEyeIcon.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * findTabViews has to run first because showSigninTab uses the views it finds; the screen
     * always opens on the sign-in tab.
     */
    public void initViews() {
        findTabViews();
        initSigninViews();
        initSignupViews();

        showSigninTab();
    }

    String signinEmail;
    String signinPassword;
    private String verifyCode, signupAccount, signupPassword, signupConfirmPwd;
    private String countryCode;
    /**
     * A field initializer, so it runs at construction, before onCreate, and reads the inherited
     * context field as it is at that moment; sign-in uses it to look up the country code.
     */
    KeyValueDBService keyValueDB = KeyValueDBService.getInstance(this.context);

    @Override
    public void onClick(View v) {
        // TaskActivity's onClick runs first for every click, then the switch handles this screen's
        // own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back_view:
                finish();
                break;

            case R.id.tv_web: {
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("url", "http://www.app-vendor.example/app/agreement_en.html");
                startActivity(intent);
            }
            break;

            // Both the tab text and its arrow switch tabs.
            case R.id.signupbtn:
            case R.id.sign_up_sanjiao:
                showSignupTab();
                break;
            case R.id.signinbtn:
            case R.id.sign_in_sanjiao:
                showSigninTab();
                break;

            // Opens NewRegistActivity in forget mode, prefilled with the trimmed sign-in account.
            case R.id.tv_forget_pwd: {
                Intent intent = new Intent(this, NewRegistActivity.class);
                intent.putExtra("from", "forget");
                intent.putExtra("account", signinAccountInput.getText().toString().trim());
                startActivity(intent);
            }
            break;

            // Flips the sign-in password between plain and masked display and swaps the eye icon;
            // the two sign-up eye cases below do the same with their own icon pair.
            case R.id.signin_eye:
                if (signinPwdVisible == 0) {
                    signinPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    signinEyeIcon.setImageResource(R.drawable.zhenyan);
                    signinPwdVisible = 1;
                } else {
                    signinPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    signinEyeIcon.setImageResource(R.drawable.biyan);
                    signinPwdVisible = 0;
                }
                break;

            case R.id.eye1:
                if (signupPwdVisible == 0) {
                    signupPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    signupPwdEye.setImageResource(R.drawable.eye);
                    signupPwdVisible = 1;
                } else {
                    signupPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    signupPwdEye.setImageResource(R.drawable.eye_no);
                    signupPwdVisible = 0;
                }
                break;
            case R.id.eye2:
                if (signupConfirmVisible == 0) {
                    signupConfirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    signupConfirmEye.setImageResource(R.drawable.eye);
                    signupConfirmVisible = 1;
                } else {
                    signupConfirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    signupConfirmEye.setImageResource(R.drawable.eye_no);
                    signupConfirmVisible = 0;
                }
                break;

            // Only emptiness is checked here, not email format; the countdown starts before the
            // request is sent, independent of its result.
            case R.id.get_new_verify_code: {
                signupAccount = signupAccountInput.getText().toString().trim();
                if (TextUtils.isEmpty(signupAccount)) {
                    Toast(getString(R.string.email_format_error));
                    return;
                }
                if (timeCount == null)
                    timeCount = new CodeCountDownTimer(1000 * 60, 1000);
                timeCount.start();
                Map<String, String> map = new HashMap<>();
                map.put("loginType", "0");
                AppApi.sendEmailVerifyCode(new BaseResultCallback(), 3, this, signupAccount, map);
            }
            break;

            case R.id.btn_sign:

                verifyCode = signupCodeInput.getText().toString().trim();
                signupAccount = signupAccountInput.getText().toString().trim();
                signupPassword = signupPwdInput.getText().toString().trim();
                signupConfirmPwd = signupConfirmInput.getText().toString().trim();
                // The checks run in order and only the first failure is toasted: code present,
                // password length 6–20 (empty also fails here), confirmation equal, email valid.
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast(getString(R.string.verification_tip1));
                } else if (TextUtils.isEmpty(signupPassword) || signupPassword.length() < 6 || signupPassword.length() > 20) {
                    Toast(getString(R.string.Password_length_error));
                } else if (!signupPassword.equals(signupConfirmPwd)) {
                    Toast(getString(R.string.pwd_dialog_sure));
                } else if (TextUtils.isEmpty(signupAccount) || !(Utils.isEmail(signupAccount))) {
                    Toast(getString(R.string.email_format_error));
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("loginType", "0");

                    AppApi.registerByEmail(new LoginResultCallback(), 1, this, signupAccount, verifyCode, signupPassword, map);
                }
                break;

            case R.id.tv_sign_in:

                signinEmail = signinAccountInput.getText().toString().trim();
                signinPassword = signinPwdInput.getText().toString().trim();
                // Only the first failing check is toasted, in this order: a non-empty password
                // must pass Utils.isPassword, the email must be present, the password must be 6–20
                // characters, and the email must be valid. For example, an empty password skips
                // the first check and fails the length check.
                if (!TextUtils.isEmpty(signinPassword) && !Utils.isPassword(signinPassword)) {
                    Toast(getString(R.string.enter_tips));
                } else if (TextUtils.isEmpty(signinEmail)) {
                    Toast(getString(R.string.email_cant_null));
                } else if (TextUtils.isEmpty(signinPassword) || signinPassword.length() < 6 || signinPassword.length() > 20) {
                    Toast(getString(R.string.Password_length_error));
                } else if (!Utils.isEmail(signinEmail)) {
                    Toast(getString(R.string.email_format_error));
                } else {
                    // The dialog stays up across the login and getMyInfo requests;
                    // LoginPasswordCallback hides it only on failure, and MyInfoCallback hides it
                    // otherwise.
                    showLoadDialog();
                    countryCode = keyValueDB.findValue("countrycode");
                    // Falls back to "86" when the stored country code is missing or empty.
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = "86";
                    }
                    AppApi.loginByEmail(new LoginPasswordCallback(), 2, this, signinEmail, signinPassword, countryCode);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login_2);
        // Registered until onDestroy so that onEventMainThread can close this screen.
        EventBus.getDefault().register(this);
        initViews();
        autoLoginIfSaved();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also hides any load dialog still open from a request that has not answered.
        EventBus.getDefault().unregister(this);
        hideLoadDialog();
    }

    /**
     * Handles the registration result; the stored email is signupAccount as read at the sign-up
     * press.
     */
    class LoginResultCallback implements ApiClient.ResponseCallback<LoginResult> {
        @Override
        public void onResult(int requestType, int responseCode, LoginResult data) {
            hideLoadDialog();
            if (data != null && data.isResultSuccess()) {
                Const.setUid(context, data.getUid() + "");
                //保存token和uid和过期时间
                KeyValueDBService keyValueDBService = KeyValueDBService.getInstance(context);
                // Server time minus local time in ms; for example, systime 1 000 500 against a
                // local 1 000 000 stores 500 as time_gap.
                long timegap = (data.getSystime() - System.currentTimeMillis());
                keyValueDBService.put("token", data.getSafeToken());
                // token and newToken get the same safe token; autoLoginIfSaved needs both present
                // before it skips the form.
                keyValueDBService.put("newToken", data.getSafeToken());
                keyValueDBService.put("deviceToken", data.getDeviceToken());
                keyValueDBService.put("token_expireAt", data.getExpireAt() + "");
                keyValueDBService.put("email", signupAccount);
                keyValueDBService.put("time_gap", timegap + "");
                keyValueDBService.put("uid", data.getUid() + "");

                // Runs after all the puts, so the app-level service is reinitialized with the new
                // values already written, and only then is the info requested.
                App.getInstence().initKeyValueDBService();
                AppApi.getMyInfo(new MyInfoCallback(), 4, context);
            } else {
                showResponseErrorToast(data);
            }
        }
    }

    /**
     * Same storing steps as LoginResultCallback but for sign-in, saving signinEmail; unlike that
     * callback, it keeps the load dialog open on success and closes it only on failure.
     */
    class LoginPasswordCallback implements ApiClient.ResponseCallback<LoginPasswordPOJO> {
        @Override
        public void onResult(int requestType, int responseCode, LoginPasswordPOJO data) {
            if (data != null && data.isResultSuccess()) {
                Const.setUid(context, data.getUid() + "");
                //保存token和uid和过期时间
                KeyValueDBService keyValueDBService = KeyValueDBService.getInstance(context);
                long timegap = (data.getSystime() - System.currentTimeMillis());
                keyValueDBService.put("token", data.getSafeToken());
                keyValueDBService.put("newToken", data.getSafeToken());
                keyValueDBService.put("deviceToken", data.getDeviceToken());
                keyValueDBService.put("token_expireAt", data.getExpireAt() + "");
                keyValueDBService.put("email", signinEmail);
                keyValueDBService.put("time_gap", timegap + "");
                keyValueDBService.put("uid", data.getUid() + "");

                App.getInstence().initKeyValueDBService();

                AppApi.getMyInfo(new MyInfoCallback(), 4, NewLoginActivity.this.context);
            } else {
                hideLoadDialog();
                showResponseErrorToast(data);
            }

        }
    }

    /**
     * Last step of both flows: closes the dialog, then on success saves the info, posts
     * RefreshEvent(3) and finishes; on failure the tokens already stored stay, and only a sign-in
     * failed toast shows.
     */
    class MyInfoCallback implements ApiClient.ResponseCallback<MyInfoPOJO> {

        @Override
        public void onResult(int requestType, int responseCode, MyInfoPOJO data) {
            hideLoadDialog();
            if (data != null && data.isResultSuccess()) {
                new MyInfoUtil(NewLoginActivity.this.context).saveMyInfo(data);
                EventBus.getDefault().post(new RefreshEvent(3));
                finish();
            } else {
                Toast(getString(R.string.Sign_in_failed));

            }
        }
    }


    /**
     * Drives the get-code view: unclickable with a countdown text during ticks, then restored to
     * the get-code string and made clickable at the end.
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * Resolved once, when the timer is constructed, and reused for every tick and the finish.
         */
        int color = getResources().getColor(R.color.blue);

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setText(R.string.getverifycode);
            getCodeView.setTextColor(color);
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setClickable(false);
            // Whole seconds remaining by integer division; for example, 59 400 ms shows "Resend in
            // 59s".
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder("Resend in " + (millisUntilFinished / 1000) + "s");
            // The span starts at index 5, the d of "Resend", and runs to the end; the first five
            // characters keep the view's own color.
            spanBuilder.setSpan(new ForegroundColorSpan(color), 5, spanBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getCodeView.setText(spanBuilder);
        }
    }


    /**
     * Result of the code request: toasts only on success, stays silent on failure, and leaves the
     * countdown running either way.
     */
    class BaseResultCallback implements ApiClient.ResponseCallback<BaseResult> {
        @Override
        public void onResult(int requestType, int responseCode, BaseResult data) {
            hideLoadDialog();
            if (data != null && data.isResultSuccess()) {
                Toast(getResources().getString(R.string.verify_code_success));

            }
        }
    }

    /**
     * Any LoginFinishEvent posted while this screen is registered closes it, whichever tab is
     * showing.
     */
    public void onEventMainThread(LoginFinishEvent event) {
        finish();
    }

}
