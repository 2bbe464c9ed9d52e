/*
 * Renders the "mine" tab, a set of tappable rows that open the profile, device, about, scan and
 * FAQ screens, plus an avatar and a name refreshed from stored user info on every resume.
 * onViewCreated has to run before onResume, because onResume writes into the name and avatar views
 * that onViewCreated looks up. Screens that need a signed-in user are opened through
 * newActivityIntent, which passes the uid inherited from the base fragment. When no usable uid
 * exists, onResume rewrites that uid and the request params to an anonymous pair.
 */
package com.dranodor.ypyt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.AboutYpytActivity;
import com.dranodor.ypyt.activity.PersonInfoActivity;
import com.dranodor.ypyt.activity.ScanQrCodeActivity;
import com.dranodor.ypyt.activity.WebviewNoTitleActivity;
import com.dranodor.ypyt.activity.deviceactivity.MedicnManagerActivity;
import com.dranodor.ypyt.activity.deviceactivity.SelectDeviceActivity;
import com.dranodor.ypyt.fragment.base.BaseMineFragment;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfo;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoUtil;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.ImageManager;
import com.dranodor.ypyt.widget.RoundImageView;

import org.jsoup.helper.StringUtil;

public class MineFragment extends BaseMineFragment implements View.OnClickListener {
    private RelativeLayout avatarLayout,//头像布局
            addDeviceLayout,//添加设备布局
            manageDeviceLayout,//管理设备布局
            aboutLayout,//关于页面布局
            scanLayout,//扫描布局
            faqLayout;//常见问题布局

    private RoundImageView avatarImage;//个人图标
    private TextView nameText;//个人名称
    private MyInfo userInfo;

    /**
     * Last avatar URL handed to the loader. onResume uses it to skip reloading an unchanged
     * picture, and it is reset to null on the signed-out path so that a later sign-in loads the
     * picture again.
     */
    private String loadedAvatarUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_pager, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the ImageLoader singleton with default settings built from the host
        // activity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarLayout = view.findViewById(R.id.rll_mine_avatar);
        addDeviceLayout = view.findViewById(R.id.rel_add_device);
        manageDeviceLayout = view.findViewById(R.id.rel_manager_device);
        aboutLayout = view.findViewById(R.id.rel_about_ypyt);
        scanLayout = view.findViewById(R.id.rel_zxing_control);
        faqLayout = view.findViewById(R.id.rel_faq);

        scanLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        addDeviceLayout.setOnClickListener(this);
        manageDeviceLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);

        avatarImage = view.findViewById(R.id.img_icon);
        nameText = view.findViewById(R.id.tv_name);
    }

    @Override
    public void onClick(View v) {
        // Stays null for an unmatched id or when newActivityIntent refuses, and the null check at
        // the end then skips navigation.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rll_mine_avatar://个人信息
                intent = newActivityIntent(PersonInfoActivity.class);
                break;
            case R.id.rel_add_device://添加设备
                intent = newActivityIntent(SelectDeviceActivity.class);
                break;
            case R.id.rel_manager_device://管理设备
                intent = newActivityIntent(MedicnManagerActivity.class);
                break;
            case R.id.rel_about_ypyt://关于
                // About and scan are built directly, so they open without the login check and
                // carry no uid extra.
                intent = new Intent(context, AboutYpytActivity.class);
                break;
            case R.id.rel_zxing_control://扫描
                intent = new Intent(context, ScanQrCodeActivity.class);
                break;
            case R.id.rel_faq://常见问题
                intent = newActivityIntent(WebviewNoTitleActivity.class);
                // Opens the bundled FAQ page with a lang query: a locale language containing "zh"
                // gives lang=zh, and any other, such as "fr", gives lang=en.
                if (intent != null) {
                    intent.putExtra("url", "file:///android_asset/bind_common_problem/problem_list.html?lang=" + ((context.getResources().getConfiguration().locale
                            .getLanguage().toLowerCase().contains("zh") ? "zh" : "en")));
                }
                break;
        }
        if (intent != null) startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads stored user info on every resume. A missing record or missing inner info falls
        // back to an empty MyInfo, so userInfo is never null below.
        MyInfoUtil myInfoUtil = new MyInfoUtil(context);
        MyInfoPOJO myinfopojo = myInfoUtil.getMyInfo();
        if (myinfopojo != null) {
            userInfo = myinfopojo.getMyinfo();
            if (userInfo == null) {
                userInfo = new MyInfo();
            }
        } else {
            userInfo = new MyInfo();
        }
        // A blank uid or the "-1000" value counts as signed out: the label becomes
        // sign-in/register, the params and stored uid are set to the anonymous pair, App is asked
        // to reset its uid and token, and the default avatar is shown.
        if (StringUtil.isBlank(uid) || "-1000".equals(uid)) {
            nameText.setText(getString(R.string.sign_in) + "/" + getString(R.string.register));
            params.put("uid", "-1000");
            params.put("token", "anonymous");
            Const.setUid(context, "-1000");
            App.getInstence().resetUidAndToken();
            ImageManager.loadImageByDefaultUserImage(null, context, avatarImage);
            loadedAvatarUrl = null;
        } else {
            String img;
            // Avatar values containing "http" are used as given; anything else is treated as a
            // path and appended to the fixed avatar host, so "u/42.png" becomes that host followed
            // by "u/42.png".
            if (userInfo.getAvatar() != null && (userInfo.getAvatar().contains("http"))) {
                img = userInfo.getAvatar();
            } else {
                img = "http://static.avatar-host.example/" + userInfo.getAvatar();
            }
            // Loads only when the URL differs from the last one loaded, so returning to the tab
            // does not fetch the same image again.
            if (!TextUtils.isEmpty(img) && !img.equals(loadedAvatarUrl)) {
                ImageManager.loadImageByDefaultUserImage(img, context, avatarImage);
                loadedAvatarUrl = img;
            }

            // Prefers the nickname and falls back to the name when the nickname is null or empty.
            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                nameText.setText(userInfo.getNickname());
            } else {
                nameText.setText(userInfo.getName());
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // new activity intent, or null when the base fragment blocks navigation
    private Intent newActivityIntent(Class<?> cls) {
        if (isLoginRequired()) {
            return null;
        }

        // Screens reached this way receive the current uid as the "uid" extra.
        Intent intent = new Intent(context, cls);
        intent.putExtra("uid", uid);
        return intent;
    }

}
