/*
 * Shows the floating control, which has two buttons. The "more" button opens WebActivity at the
 * shared result's folat_url. The state button asks the game listener to pause or resume. The
 * button's selected flag means the game is running. Clicks do not change the flag; it changes only
 * when the game calls setPlayState back.
 */
package com.tool.floatsdk.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tool.floatsdk.SDK;
import com.tool.floatsdk.entity.Result;
import com.tool.floatsdk.utils.Utils;

public class FloatFragment extends Fragment {
    private ImageView state;
    /**
     * Static, so it is shared by every instance; while it is null the "more" button does nothing.
     */
    public static Result result;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layouts and views are looked up by name at runtime through Utils rather than through R
        // constants.
        int id = Utils.getIdentifier(getActivity(), "sdk_fragment_float", "layout");
        return inflater.inflate(id, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View more = Utils.findViewById(view, "more");
        state = Utils.findViewById(view, "state");
        // 游戏默认开始，设置为选中
        state.setSelected(true);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result == null) return;
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", result.folat_url);
                startActivity(intent);
            }
        });

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isButton is not read by toggleState, so clicks and any other callers behave the
                // same.
                toggleState(true);
            }
        });
    }

    /**
     * 游戏暂停、游戏开始
     *
     * @param isButton 是否是点击事件
     */
    private void toggleState(boolean isButton) {
        if (SDK.getInstance().getGameListener() == null) return;
        // Selected means the game is running, so a tap while selected asks for a pause and a tap
        // otherwise asks for a resume.
        if (state.isSelected()) {
            pause();
        } else {
            play();
        }
    }

    private void pause() {
        if (SDK.getInstance().getGameListener() == null) return;
        // Only sends the request; the icon and flag stay unchanged until the game answers with
        // setPlayState(false).
        if (state.isSelected()) {
            SDK.getInstance().getGameListener().onPlayState(false);
        }
    }

    private void play() {
        if (SDK.getInstance().getGameListener() == null) return;
        if (!state.isSelected()) {
            SDK.getInstance().getGameListener().onPlayState(true);
        }
    }

    /**
     * 游戏端调用，主动修改游戏暂停和启动
     *
     * @param start true 启动、false 暂停
     */
    public void setPlayState(final boolean start) {
        // Returns silently when the fragment is not attached to an activity.
        if (getActivity() == null) return;
        // The game may call this off the main thread, so the view update is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    // Running shows the pause icon, and paused shows the play icon below, so the
                    // icon names the action a tap will take.
                    int id = Utils.getIdentifier(getActivity(), "sdk_pause", "drawable");
                    state.setImageResource(id);
                    state.setSelected(true);
                } else {
                    int id = Utils.getIdentifier(getActivity(), "sdk_play", "drawable");
                    state.setImageResource(id);
                    state.setSelected(false);
                }
            }
        });
    }
}
