/*
 * Subclasses get the context from onAttach and a params map for building requests. The uid is read
 * from the session store on every onResume, so a sign-in or sign-out made elsewhere is seen when
 * the tab shows again.
 */
package com.dranodor.ypyt.fragment.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.activity.base.BaseActivity;
import com.ixrelor.im.database.KeyValueDBService;

import java.util.HashMap;
import java.util.Map;

/**
 * The mine tab's base: the signed-in uid, read again on each resume, and the login check.
 */
public abstract class BaseMineFragment extends Fragment {
    public Context context;
    public String uid;
    public Map<String, String> params = new HashMap<String, String>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        uid = KeyValueDBService.getInstance(context).findValue("uid");
    }

    /** For a visitor shows the login dialog and answers true. */
    public boolean isLoginRequired() {
        // The host activity is cast to BaseActivity without a check, so this fragment must live
        // inside one.
        if (App.getInstence().checkVistor()) {
            ((BaseActivity) getActivity()).showLoginDialogNew(true);
            return true;
        }
        return false;
    }
}
