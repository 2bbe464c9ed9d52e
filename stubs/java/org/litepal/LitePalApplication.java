// Stand-in for LitePal's LitePalApplication (the LitePal library is not served): the Application
// that the app's App extends. It adds nothing to Android's Application.
package org.litepal;

import android.app.Application;

/**
 * LitePal's own class keeps this context for its database work.
 */
public class LitePalApplication extends Application {
}
