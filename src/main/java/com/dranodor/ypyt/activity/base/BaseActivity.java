/*
 * Supplies the common base for the app's screens. onCreate installs a shared title-bar layout,
 * registers a receiver for the close-system-dialogs broadcast, resets the font configuration to
 * defaults, records the screen size and loads token and uid from KeyValueDBService. Subclasses
 * then call setMainContentView to put their own layout under the title bar, and use the title-bar
 * accessors, the toast and loading-dialog helpers and the login helpers. Every instance is added
 * to the static sActivities list in onCreate and removed in onDestroy, so the list holds live
 * screens in creation order, which backTo relies on.
 */
package com.dranodor.ypyt.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.NewLoginActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.MIUIUtil;
import com.dranodor.ypyt.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * IMAG_CODE and PHOTO_CODE tag the album and camera requests that BaseImageActivity starts
     * with startActivityForResult.
     */
    public static final int CROP_CODE = 259;
    public static final int IMAG_CODE = 257;
    public static final int PHOTO_CODE = 258;
    /**
     * Defaults to true, so onCreate applies the MIUI status-bar background whenever
     * MIUIUtil.isMIUIV6 reports true; a subclass must set it false before onCreate runs to skip
     * that step.
     */
    protected boolean isMIUI = true;
    public Context context;
    /**
     * Static and shared by all screens; entries stay in creation order because onCreate appends
     * and onDestroy removes.
     */
    public static List<Activity> sActivities = new LinkedList<Activity>();
    public Bitmap photoBitmap;
    public String mPhotoPath;
    /**
     * Created in onCreate, so showLoadDialog and hideLoadDialog work only after that.
     */
    private CustomProgressDialog mdialog;
    public TextView mTvTitle;
    private View mLayoutTitleBar;
    public View mViewBack;
    public ImageView mViewBackView;
    public TextView mTvRight;
    private ImageView mIvRight;
    private ImageView mIvRight2;
    public ImageView mClose;
    public int screenWidth;
    public int screenHeight;
    public String token;
    public String uid;

    public String action;
    public KeyValueDBService mValueDBService;
    /**
     * Created on the first showLoginDialogNew call and reused afterwards, so the same dialog is
     * never shown twice at once.
     */
    private AlertDialog myDialog;

    /**
     * The loop keeps overwriting index, so the last matching screen wins. Every screen created
     * after it is finished without an animation. Example: with [A, B, C, D] and backTo(B.class),
     * index becomes 1 and C and D are finished. If no screen matches, nothing happens.
     */
    public static void backTo(Class<?> activityClass) {
        int index = -1;
        for (Activity activity : sActivities) {
            if (activity.getClass().equals(activityClass)) {
                index = sActivities.indexOf(activity);
            }
        }

        if (index >= 0) {
            // The targets are copied first, so removals that onDestroy makes in sActivities don't
            // shift the list while it is being walked.
            List<Activity> needKilled = new ArrayList<>();
            for (int i = ++index; i < sActivities.size(); ++i) {
                needKilled.add(sActivities.get(i));
            }

            for (Activity activity : needKilled) {
                if (activity instanceof Activity) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                        // Zero enter and exit animations make the screens close without a visible
                        // transition.
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }

        }
    }

    /**
     * Keeps the last toast so the next call can cancel it, which makes rapid messages replace each
     * other instead of queuing.
     */
    private Toast mToast;

    public void Toast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * time is passed straight to makeText as the duration, e.g. Toast.LENGTH_LONG.
     */
    public void Toast(String msg, int time) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, msg, time);
        mToast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: the progress dialog below and getContext() both read context.
        setContext(this);
        sActivities.add(this);
        mdialog = new CustomProgressDialog(context, R.style.ImageloadingDialogStyle);
        // The base layout holds the title bar and the ll_base container that setMainContentView
        // fills.
        setContentView(R.layout.activity_base);

        mLayoutTitleBar = findViewById(R.id.baseactivity_bar);
        mTvTitle = findViewById(R.id.tv_title);
        mTvRight = findViewById(R.id.tv_right);
        mIvRight = findViewById(R.id.iv_right);
        mIvRight2 = findViewById(R.id.iv_right2);

        mViewBack = findViewById(R.id.img_back);
        mViewBackView = findViewById(R.id.img_back_view);
        mClose = findViewById(R.id.img_close);
        mViewBack.setOnClickListener(this);

        // Unregistered in onDestroy; the pair must stay together or the receiver outlives the
        // activity.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // 把当前系统字体大小锁定成默认。
        Resources res = super.getResources();
        // setToDefaults sets fontScale to 1, so sp text sizes ignore the user's system font
        // setting once updateConfiguration applies it.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display, read once at creation and not refreshed on rotation.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        if (isMIUI && MIUIUtil.isMIUIV6()) {
            MIUIUtil.setNotificationBarBG(this);
        }

        // Read once here; TaskActivity reloads token and uid before each request, so they stay
        // current there.
        mValueDBService = KeyValueDBService.getInstance(this);
        token = mValueDBService.findValue("token");
        uid = mValueDBService.findValue("uid");
    }

    /**
     * Keeps the button unclickable until the field holds at least 4 characters. Example: "123"
     * leaves it disabled and "1234" enables it. text holds the sequence from onTextChanged, which
     * runs before afterTextChanged.
     */
    public void UpVerifyCodeBt(final Button mBtn, final EditText mEt) {
        mBtn.setClickable(false);
        mEt.addTextChangedListener(new TextWatcher() {

            CharSequence text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.text = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (text == null || text.length() < 4) {
                    mBtn.setClickable(false);
                } else {
                    mBtn.setClickable(true);
                }
            }
        });
    }

    /**
     * Reads the "reason" extra of the close-system-dialogs broadcast and tells the home-key and
     * lock-screen cases apart. Any other reason falls through without action.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_LOCK = "lock";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 表示按了home键,程序到了后台
                } else if (TextUtils.equals(reason, SYSTEM_LOCK)) {
                    // 表示锁屏
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 是否在前台
     */
    public boolean isAppOnForeground() {

        // Returns true only when a running process named after this package reports
        // IMPORTANCE_FOREGROUND.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that counts as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Log.i("infos", "isAppOnForeground");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Leaves the shared list and unregisters the receiver before the framework tears the
        // activity down.
        sActivities.remove(this);
        unregisterReceiver(mHomeKeyEventReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public View getTitleBarView() {
        return mLayoutTitleBar;
    }

    /**
     * Writes into the title-bar TextView rather than the window title, so callers of setTitle
     * change the custom bar.
     */
    @Override
    public void setTitle(int title) {
        mTvTitle.setText(title);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public View getBackView() {
        return mViewBack;
    }

    public ImageView getImgBackView() {
        return mViewBackView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    /**
     * Inflates layoutId without a root and adds it to ll_base, matching the parent in both
     * directions. Subclasses use this in place of setContentView so the title bar stays.
     */
    public void setMainContentView(int layoutId) {
        LinearLayout linearLayout = findViewById(R.id.ll_base);
        final View contentV = getLayoutInflater().inflate(layoutId, null);
        linearLayout.addView(contentV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Any touch on the content hides the keyboard and makes the content focusable, so focus
        // can leave an EditText. Returning false lets the touch continue to normal handling.
        contentV.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                BaseActivity.this.hideKeyBoard();
                contentV.setFocusable(true);
                contentV.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyBoard() {
        // context is cast to Activity. peekDecorView returns null before the window's decor
        // exists, and then nothing is done.
        View v = ((Activity) context).getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * color is a drawable or color resource id, not an ARGB value. Exceptions are swallowed, so a
     * layout without rel_top leaves the title unchanged.
     */
    public void changeTitleColor(int color) {
        try {
            findViewById(R.id.rel_top).setBackgroundResource(color);
        } catch (Exception e) {
        }
    }

    public DisplayMetrics getDM() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * INVISIBLE keeps the back button's space in the title bar, so the title does not shift.
     */
    public void setBackVisiable(boolean visiable) {
        if (visiable) {
            mViewBack.setVisibility(View.VISIBLE);
        } else {
            mViewBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cast truncates. Example: 3 dp at density 1.5 gives 4.5, returned as 4; 10 dp at density
     * 3.0 gives 30.
     */
    public int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * Shows the right-hand text and returns it, so the caller can attach a click listener.
     */
    public TextView getRightView(String string) {
        mTvRight.setText(string);
        mTvRight.setVisibility(View.VISIBLE);
        return mTvRight;
    }

    /**
     * Shows the right icon with resId; getRight2ImageView below does the same for the second icon.
     */
    public ImageView getRightImageView(int resId) {
        mIvRight.setImageResource(resId);
        mIvRight.setVisibility(View.VISIBLE);
        return mIvRight;
    }

    public ImageView getRight2ImageView(int resId) {
        mIvRight2.setImageResource(resId);
        mIvRight2.setVisibility(View.VISIBLE);
        return mIvRight2;
    }

    /**
     * 扩大View的点击区域
     */
    public void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left,
                                        final int right) {

        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the parent's queue so it runs after layout, when the hit rect is
                // known. The rect is widened by the given pixel amounts: (100,100,140,140) with 20
                // on each side becomes (80,80,160,160). A parent holds one TouchDelegate, so a
                // later call on a sibling replaces this one.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * isShowing is checked on the calling thread, and the dismiss itself runs on the UI thread.
     * Exceptions, e.g. from a window already gone, are only printed.
     */
    public void hideLoadDialog() {
        if (mdialog != null && mdialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mdialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Shows the dialog on the UI thread without checking whether it is already showing.
     */
    public void showLoadDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mdialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears every stored key value, ignoring errors, then opens NewLoginActivity with forceLogin
     * set. The current screen is not finished.
     */
    public void goToLogin() {
        try {
            KeyValueDBService.getInstance().delete();
        }catch (Exception e){
        }
        Intent intent = new Intent(this, NewLoginActivity.class);
        intent.putExtra("forceLogin", true);
        startActivity(intent);
    }
    /**
     * Same as goToLogin, and also forwards act as the "action" extra.
     */
    public void goToLogin(String act) {
        try {
            KeyValueDBService.getInstance().delete();
        }catch (Exception e){
        }
        Intent intent = new Intent(this, NewLoginActivity.class);
        intent.putExtra("forceLogin", true);
        intent.putExtra("action",act);
        startActivity(intent);
    }

    /**
     * Returns true when the login prompt is shown or already showing, i.e. when uid is missing,
     * equals "-1000" or isForce is set; otherwise false, so the caller may go on.
     */
    public boolean showLoginDialogNew(boolean isForce) {
        String uid_local = mValueDBService.findValue("uid");
        if ((uid_local == null || "-1000".equals(uid_local)) || isForce) {// 当uid为-1000代表没有登陆
            if (myDialog == null)
                myDialog = new AlertDialog.Builder(this).create();
            if (myDialog != null && myDialog.isShowing()) {
                return true;
            }
            // The custom layout is installed after show, and the button lookups below depend on it
            // being set first.
            myDialog.show();
            myDialog.getWindow().setContentView(R.layout.dialog_login);

            myDialog.getWindow().findViewById(R.id.tv_login_ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    // Stored values are wiped before the login screen opens, so it starts from a
                    // signed-out state.
                    KeyValueDBService.getInstance().delete();
                    Intent intent = new Intent(BaseActivity.this, NewLoginActivity.class);
                    intent.putExtra("forceLogin", true);
                    BaseActivity.this.startActivity(intent);
                }
            });
            myDialog.getWindow().findViewById(R.id.tv_login_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

            return true;
        } else {
            return false;
        }
    }

    public void guestLogin() {
        Const.setUidToGuest(context);
    }

    /**
     * A null or empty uid, or "-1000", counts as a visitor.
     */
    public boolean isVisitor() {
        String uid = KeyValueDBService.getInstance().find("uid");
        return TextUtils.isEmpty(uid) || "-1000".equals(uid);
    }

    /**
     * A null result is shown as network_error. A blank message also falls back to network_error.
     */
    public void showResponseErrorToast(BaseResult result) {
        String errorMsg = result == null ? getString(R.string.network_error) : result.getMessage();
        hideLoadDialog();

        // The NewLoginActivity check keeps the login screen from relaunching itself when its own
        // request fails this way.
        if (errorMsg != null && errorMsg.contains("过期") && !(context instanceof NewLoginActivity)) {
            // Both stored tokens are cleared before goToLogin opens the login screen.
            KeyValueDBService.getInstance().put("token", null);
            KeyValueDBService.getInstance().put("newToken", null);
            errorMsg = getResources().getString(R.string.Sign_error_tips);
            goToLogin();
        }

        Toast(StringUtil.isBlank(errorMsg) ? getString(R.string.network_error) : errorMsg);
    }
}
