/*
 * saveUid writes the uid to the store and then has App reinitialise its store handle. When App has
 * no instance yet, only the store is written.
 */
package com.dranodor.ypyt.session;

import android.content.Context;

import com.dranodor.ypyt.App;
import com.ixrelor.im.database.KeyValueDBService;

/** The signed-in user as the session store (KeyValueDBService) keeps it. */
public class UserSession {

    /** Stores uid as the session's user ("-1000" a visitor) and lets App read it again. */
    public static void saveUid(Context context, String uid) {
        KeyValueDBService.getInstance(context).put("uid", uid);
        if (App.getInstence() != null) {
            App.getInstence().initKeyValueDBService();
        }
    }
}
