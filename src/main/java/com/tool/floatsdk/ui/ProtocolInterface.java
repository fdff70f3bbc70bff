/*
 * JavaScript bridge for the protocol page. closeWebView removes the given ProtocolFragment from
 * its activity through a fragment transaction. It bails out if either the fragment or the activity
 * has been collected.
 */
package com.tool.floatsdk.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

public class ProtocolInterface {

    private final Activity mActivity;
    private WeakReference<ProtocolFragment> mStateReference;
    private WeakReference<Activity> mActivityReference;
    private ProtocolFragment mProtocolFragment;

    public ProtocolInterface(Activity activity, ProtocolFragment protocolFragment){

        mActivity = activity;
        mProtocolFragment = protocolFragment;

        mStateReference = new WeakReference<>(mProtocolFragment);
        mActivityReference = new WeakReference<>(mActivity);
    }

    @JavascriptInterface
    public void closeWebView() {

        ProtocolFragment protocolFragment = mStateReference.get();
        Activity activity = mActivityReference.get();

        if (activity == null || protocolFragment == null)
            return;

        //删除协议Fragment
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit() schedules the removal, so it runs later on the main thread rather than right
        // away.
        ft.remove(protocolFragment).commit();

        mStateReference = null;
        mActivityReference = null;

    }
}
