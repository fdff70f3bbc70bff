/*
 * Shows a dialog with cancel and confirm buttons and a checkbox, inflated from a layout found by
 * resource name. Cancel only closes the dialog. Confirm saves a flag through DataUtils when the
 * box is checked, closes the dialog and then hands control to the listener passed in. The width is
 * taken from a dimension resource.
 */
package com.tool.floatsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.tool.floatsdk.utils.DataUtils;
import com.tool.floatsdk.utils.Utils;

public class RankDialog extends Dialog {

    private CheckBox checkBox;

    /**
     * The listener must be non-null, since confirm calls it unconditionally; it receives a null
     * View and should not rely on that argument.
     */
    public RankDialog(@NonNull final Context context, final View.OnClickListener listener) {
        // 系统内置的对话框主题
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        int layoutId = Utils.getIdentifier(context, "sdk_rank_dialog", "layout");
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        checkBox = Utils.findViewById(view, "no_ask");
        View cancel = Utils.findViewById(view, "cancel");
        View confirm = Utils.findViewById(view, "confirm");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = checkBox.isChecked();
                // An unchecked box writes nothing, so a previously saved true value is kept.
                if (isChecked) {
                    DataUtils.saveRankAskAgain(v.getContext(), true);
                }
                dismiss();
                // Runs after dismiss, so the listener sees the dialog already closed.
                listener.onClick(null);
            }
        });

        WindowManager.LayoutParams lp = window.getAttributes();
        // getDimension returns pixels as a float and the cast truncates, e.g. 300.75 becomes 300.
        int width = (int) context.getResources().getDimension(
                Utils.getIdentifier(context, "float_rank_dialog_width", "dimen"));
        lp.width = width;
    }
}
