/*
 * Hosts the home and mine tabs as fragments in one container and switches between them by hiding
 * and showing, never by replacing. At start it also asks for runtime permissions and checks for an
 * update of the HTML content. The update check runs on a new thread. checkHtmlUpdate queries the
 * server and turns the reply into messages for UpgradeHandler, which drives HtmlUpdateUtil and
 * records the outcome in the shared preference flag "htmlUpdate". The fragment tags "0" and "2",
 * set when the fragments are added, are the tags onCreate looks up when the system restores the
 * activity.
 */
package com.dranodor.ypyt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;
import com.dranodor.ypyt.activity.deviceactivity.SelectDeviceActivity;
import com.dranodor.ypyt.fragment.MineFragment;
import com.dranodor.ypyt.fragment.NewHomePagerFragment;
import com.dranodor.ypyt.network.httpmanager.ApiClient;
import com.dranodor.ypyt.network.httpmanager.AppApi;
import com.dranodor.ypyt.network.httpmanager.responsedata.HtmlBodyListPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.HtmlVersionResult;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.H5VersionUtils;
import com.dranodor.ypyt.utils.HtmlUpdateUtil;
import com.dranodor.ypyt.widget.TabView;

public class NewMainActivity extends BaseActivity {
    private TabView homeTab, mineTab;
    /**
     * The fragment now shown. Every tab switch hides this one first, so it must be non-null before
     * any tab click; initViews sets it to the home fragment.
     */
    private Fragment currentFragment;
    private Fragment homeFragment, mineFragment;
    /**
     * Read only by onKeyDown and set only here, so back handling always takes the home case.
     */
    private int currentTabIndex = 0;
    /**
     * Time in ms of the last back press that showed the exit hint; 0 means there has been none
     * yet.
     */
    long lastBackPressTime = 0;
    /**
     * Fresh instances built with the activity; on restore, onCreate overwrites both entries with
     * the fragments the system kept.
     */
    Fragment[] fragments = {
            new NewHomePagerFragment(),
            new MineFragment()
    };
    private LinearLayout addLayout;
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Asked for in one batch with request code 1000 by requestRuntimePermissions.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE};

    private void requestRuntimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            requestPermissions(permissions, 1000);
        }
    }

    private FragmentTransaction beginFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * Must run after setContentView and after the restore lookups in onCreate. A restored home
     * fragment is already added, so the add is skipped and only the hide and show run.
     */
    public void initViews() {
        homeTab = findViewById(R.id.home_tabview);
        mineTab = findViewById(R.id.mine_tabview);
        addLayout = findViewById(R.id.llt_home_add3);
        homeTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        homeTab.setData(getString(R.string.Home), R.drawable.social_tab_home_selector);
        mineTab.setData(getString(R.string.Mine), R.drawable.social_tab_mine_selector);
        if (homeFragment == null) homeFragment = new NewHomePagerFragment();
        currentFragment = homeFragment;
        FragmentTransaction transaction = beginFragmentTransaction();
        // Tag "0" is the tag onCreate searches for on restore.
        if (!homeFragment.isAdded()) transaction.add(R.id.frag_home, homeFragment, "0");
        // Non-null here only after a restore, where the mine fragment may have been visible;
        // hiding it leaves home as the single visible tab.
        if (mineFragment != null) transaction.hide(mineFragment);
        transaction.show(currentFragment);
        transaction.commit();
        homeTab.setSelected(true);
        addLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llt_home_add3:
            case R.id.tv_home_add3:
                // Visitors get the login dialog instead of device selection. Both the add layout
                // and its inner text view lead here.
                if (App.getInstence().checkVistor()) {
                    ((BaseActivity) context).showLoginDialogNew(true);
                } else {
                    Intent intent = new Intent(context, SelectDeviceActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.home_tabview://home
                mineTab.setSelected(false);
                homeTab.setSelected(true);
                // The hide, the optional add and the show are separate commits; commits are queued
                // in call order, so the hide is applied before the show.
                FragmentTransaction transaction = beginFragmentTransaction();
                transaction.hide(currentFragment);
                transaction.commit();
                if (homeFragment == null) {
                    homeFragment = new NewHomePagerFragment();
                    FragmentTransaction addTransaction = beginFragmentTransaction();
                    addTransaction.add(R.id.frag_home, currentFragment);
                    addTransaction.commit();
                }
                currentFragment = homeFragment;
                FragmentTransaction showTransaction = beginFragmentTransaction();
                showTransaction.show(currentFragment);
                showTransaction.commit();
                break;
            case R.id.mine_tabview://myinfo
                homeTab.setSelected(false);
                mineTab.setSelected(true);
                FragmentTransaction mineTransaction = beginFragmentTransaction();
                mineTransaction.hide(currentFragment);
                mineTransaction.commit();
                // Created only on the first visit and tagged "2", the tag onCreate looks up on
                // restore; later visits just show the existing instance.
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    FragmentTransaction mineAddTransaction = beginFragmentTransaction();
                    mineAddTransaction.add(R.id.frag_home, mineFragment, "2");
                    mineAddTransaction.commit();
                }
                currentFragment = mineFragment;
                FragmentTransaction mineShowTransaction = beginFragmentTransaction();
                mineShowTransaction.show(currentFragment);
                mineShowTransaction.commit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        versionUtils = new H5VersionUtils(context);
        upgradeHandler = new UpgradeHandler();
        if (savedInstanceState != null) {
            // the fragments the system restored are taken again, so initViews adds no second one
            homeFragment = fragments[0] = (NewHomePagerFragment) fragmentManager.findFragmentByTag("0");
            mineFragment = fragments[1] = (MineFragment) fragmentManager.findFragmentByTag("2");
        }
        hideKeyBoard();
        initViews();
        requestRuntimePermissions();
        // The update check leaves the main thread. versionUtils and upgradeHandler must be set
        // before this starts. The handler was created on the main thread, so its messages are
        // handled there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkHtmlUpdate();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Calls each fragment's onDestroy directly unless that fragment is already being removed.
        if (homeFragment != null && !homeFragment.isRemoving()) {
            homeFragment.onDestroy();
        }
        if (mineFragment != null && !mineFragment.isRemoving()) {
            mineFragment.onDestroy();
        }
        super.onDestroy();
    }

    //监听down事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are always consumed here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (currentTabIndex) {
                case 0: {
                    // Two presses within 2000 ms exit. A press at 10000 ms shows the hint and
                    // records the time. A press at 11500 (gap 1500) finishes. A press at 12500
                    // (gap 2500) only shows the hint again and resets the time.
                    if (lastBackPressTime == 0 || System.currentTimeMillis() - lastBackPressTime >= 2000) {
                        Toast.makeText(this, getString(R.string.Press_again), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        finish();
                        // System.exit ends the whole process after finish, not only this activity.
                        System.exit(0);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /*****************************************h5 升级开始******************************************/

    private H5VersionUtils versionUtils;//版本号比较
    private UpgradeHandler upgradeHandler;
    private HtmlUpdateUtil htmlUpdateUtil;

    /**
     * When htmlLevelCompare returns true, asks the server for the HTML version and reports to
     * upgradeHandler as 100 (go on with the result) or 101 (error). Otherwise it shows the failure
     * dialog on the UI thread, whose OK button calls this method again.
     */
    private void checkHtmlUpdate() {
        showLoadDialog();
        if (versionUtils.htmlLevelCompare()) {
            AppApi.updateHtmlVersion(new ApiClient.ResponseCallback<HtmlBodyListPOJO>() {
                @Override
                public void onResult(int requestCode, int errorCode, HtmlBodyListPOJO result) {
                    // Any exception while reading the result is treated like a bad response.
                    try {
                        if (result == null || !result.isResultSuccess()) {
                            responseToUpError();//数据异常
                        } else {
                            HtmlVersionResult htmlBodyData = result.getHtmlVersionBodyList();
                            // An incomplete body is still accepted when "htmlUpdate" is true and
                            // cached data exists under "HtmlBodyListPOJO_data". For example, an
                            // empty route with the flag true and cached JSON present goes to
                            // responseToUp, while the same body with the flag false goes to
                            // responseToUpError.
                            if ((htmlBodyData == null || TextUtils.isEmpty(htmlBodyData.getRoute()) || TextUtils.isEmpty(htmlBodyData.getHttp()) || TextUtils.isEmpty(htmlBodyData.getSize())) &&
                                    (!Const.getSharedPreferences(NewMainActivity.this).getBoolean("htmlUpdate", false) ||
                                            TextUtils.isEmpty(Const.getSharedPreferences(NewMainActivity.this).getString("HtmlBodyListPOJO_data", null)))) {
                                responseToUpError();
                            } else {
                                responseToUp(result);
                            }
                        }
                    } catch (Exception e) {
                        responseToUpError();
                    }
                }
            }, 0, context);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadDialog();
                    try {
                        showUpgradeFailedDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs the update steps as message codes. 100 caches the server data and moves to 1, which
     * starts HtmlUpdateUtil. 101, 2 and 3 all end in 4, which sets "htmlUpdate" true and hides the
     * loading dialog. 5 and 6 set the flag false, save the cached data as JSON and report failure.
     */
    class UpgradeHandler extends Handler {
        /**
         * Set only by message 100 and read by message 1, so 1 must come after 100.
         */
        private HtmlBodyListPOJO cachedPojo = null;//暂时存一下

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast(getString(R.string.upgrade));
                    cachedPojo = (HtmlBodyListPOJO) msg.obj;
                    upgradeHandler.sendEmptyMessage(1);
                    break;
                case 101:
                    upgradeHandler.sendEmptyMessage(4);
                    break;
                case 1:
                    HtmlVersionResult htmlVersionBodyList = cachedPojo.getHtmlVersionBodyList();
                    // The flag is cleared before the download starts; only code 4 and
                    // responseToUpError set it back to true.
                    Const.getSharedPreferences(NewMainActivity.this).edit().putBoolean("htmlUpdate", false).apply();
                    // Built once and then reused, so later runs keep the data and handler it was
                    // first built with.
                    if (htmlUpdateUtil == null)
                        htmlUpdateUtil = new HtmlUpdateUtil(context, upgradeHandler, htmlVersionBodyList);
                    htmlUpdateUtil.run();
                    break;
                case 2:
                    upgradeHandler.sendEmptyMessage(3);
                    break;
                case 3:
                    upgradeHandler.sendEmptyMessage(4);
                    break;
                case 4:
                    Const.getSharedPreferences(NewMainActivity.this).edit().putBoolean("htmlUpdate", true).apply();
                    hideLoadDialog();
                    break;
                case 5:
                case 6:
                    Const.getSharedPreferences(NewMainActivity.this).edit().putBoolean("htmlUpdate", false).apply();
                    if (cachedPojo != null)
                        Const.getSharedPreferences(NewMainActivity.this).edit().putString("HtmlBodyListPOJO_data", Const.GSON.toJson(cachedPojo)).apply();
                    hideLoadDialog();
                    Toast(getString(R.string.Upgrade_failed));
                    break;
                default:
                    break;
            }
        }
    }

    private void responseToUpError() {
        // Marks "htmlUpdate" true before posting 101; that chain ends in code 4, which sets it
        // again and hides the dialog.
        Const.getSharedPreferences(NewMainActivity.this).edit().putBoolean("htmlUpdate", true).apply();
        upgradeHandler.sendEmptyMessage(101);
    }

    private void responseToUp(HtmlBodyListPOJO result) {
        // obtainMessage takes a message from the handler's pool and targets this handler.
        Message message = upgradeHandler.obtainMessage();
        message.what = 100;
        message.obj = result;
        upgradeHandler.sendMessage(message);
    }

    private void showUpgradeFailedDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // The content view is set on the window after show(), replacing the dialog's default
        // content.
        dialog.getWindow().setContentView(R.layout.tv_dialog_show);
        ((TextView) dialog.getWindow().findViewById(R.id.tv_content)).setText(getContext().getString(R.string.Upgrade_failed));
        dialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry runs the check again on the UI thread and leaves this dialog open.
                checkHtmlUpdate();
            }
        });
        dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /*****************************************h5 升级结束******************************************/

}
