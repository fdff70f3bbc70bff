/*
 * Connects JavaScript calls from a web page to Android fragment transactions. One method removes
 * the statement fragment from its activity. The other stores a protocol URL in a static SDK field
 * and adds a ProtocolFragment. Both read the activity and fragment through weak references built
 * in the constructor.
 */
package com.tool.floatsdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tool.floatsdk.SDK;

import java.lang.ref.WeakReference;

public class StatementInterface {

    private final Activity mActivity;
    private WeakReference<StatementFragment> mStateReference;
    private WeakReference<Activity> mActivityReference;
    private StatementFragment mStatementFragment;

    public StatementInterface(Activity activity, StatementFragment statementFragment) {
        this.mActivity = activity;
        this.mStatementFragment = statementFragment;
        mStateReference = new WeakReference<StatementFragment>(mStatementFragment);
        mActivityReference = new WeakReference<Activity>(mActivity);
    }

    @JavascriptInterface
    public void closeWebView() {
        StatementFragment fragment = this.mStateReference.get();
        Activity activity = this.mActivityReference.get();
        // Does nothing if either the activity or the fragment has been garbage collected.
        if (activity == null || fragment == null) return;
        activity.getFragmentManager().beginTransaction().remove(fragment).commit();
        mStateReference = null;
        mActivityReference = null;
    }

    @JavascriptInterface
    public void openProtocolUrl(String url) {
        Log.e(SDK.TAG, "openProtocolUrl ==> " + url);
        if (TextUtils.isEmpty(url)) return;
        // A null or empty URL has already returned, so it never overwrites the shared field.
        SDK.protocolUrl = url;
        Activity activity = this.mActivityReference.get();
        ProtocolFragment protocol = (ProtocolFragment) Fragment.instantiate(activity, ProtocolFragment.class.getName());
        // Adding into android.R.id.content places the protocol page over the activity's current
        // screen.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, protocol).commit();
    }
}
