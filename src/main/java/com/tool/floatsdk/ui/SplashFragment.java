/*
 * Shows a full-screen splash with the host app's name and icon, the creator's name, ID, signature
 * and icon, and a progress bar that callers update while loading. Views are found by resource name
 * in onViewCreated, and the creator fields are filled in onActivityCreated from the shared
 * InitParams user. Both must run before setSplashProgress's posted update or getSplashProgress
 * touch the bar. The root view consumes all touches, so nothing beneath the splash reacts.
 */
package com.tool.floatsdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tool.floatsdk.entity.InitParams;
import com.tool.floatsdk.entity.User;
import com.tool.floatsdk.utils.AppUtils;
import com.tool.floatsdk.utils.Utils;

public class SplashFragment extends Fragment implements View.OnTouchListener {

    public final String TAG = getClass().getSimpleName();

    /**
     * Bound to the main looper so setSplashProgress can be called from a worker thread and still
     * update views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView creatorIcon;
    private TextView creatorName;
    private TextView creatorID;
    private TextView creatorSign;
    private TextView tvProgress;
    private ProgressBar sdkProgressbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layouts, views and drawables are looked up by name at runtime rather than through
        // generated R fields.
        int layoutId = Utils.getIdentifier(getActivity(), "sdk_splash_view", "layout");
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
        creatorIcon = Utils.findViewById(view, "sdk_creator_icon");
        creatorName = Utils.findViewById(view, "sdk_creator_name");
        creatorID = Utils.findViewById(view, "sdk_creator_id");
        creatorSign = Utils.findViewById(view, "sdk_creator_sign");
        ImageView appIcon = Utils.findViewById(view, "sdk_app_icon");
        TextView appName = Utils.findViewById(view, "sdk_app_name");
        tvProgress = Utils.findViewById(view, "tv_sdk_progress");
        sdkProgressbar = Utils.findViewById(view, "sdk_progressbar");

        appName.setText(AppUtils.getAppName(getActivity()));
        appIcon.setImageDrawable(AppUtils.getAppIcon(getActivity()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InitParams initParams = InitParams.getInitParams();
        User user = initParams.user;
        creatorName.setText(user.name);
        creatorID.setText("ID:" + user.id);
        creatorSign.setText(user.desc);

        int iconId = Utils.getIdentifier(getActivity(), "float_sdk_user_icon", "drawable");
        // Only a positive resource id is applied; otherwise the icon from the layout stays.
        if (iconId > 0) {
            creatorIcon.setImageResource(iconId);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so taps on the splash do not reach views behind it.
        return true;
    }

    /**
     * 设置进度条
     */
    public void setSplashProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sdkProgressbar.setProgress(progress);
                // For example, progress 42 sets the bar to 42 and the label to 42%.
                tvProgress.setText(progress + "%");
            }
        });
    }

    /**
     * 获取进度
     */
    public int getSplashProgress() {
        // Reads the bar directly rather than through the handler, so it returns the last value
        // already applied; an update still queued is not reflected.
        return sdkProgressbar.getProgress();
    }
}
