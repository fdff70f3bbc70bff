/*
 * Checks a list of runtime permissions against the Activity. When any is missing, it adds a
 * fragment with no view that asks for only the missing ones and reports one granted-or-not answer
 * to a listener. requestPermission sets the fragment's fields directly. onCreate sends the system
 * request. onRequestPermissionsResult folds the results, removes the fragment and calls the
 * listener.
 */
package com.tool.floatsdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

//无界面的 Fragment，向 Activity 申请权限
public class PermissionFragment extends Fragment {
    /**
     * Result callbacks carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 1001;
    private ArrayList<String> permissions;
    private PermissionResultListener listener;

    public interface PermissionResultListener {
        void onPermissionResult(boolean grant);
    }

    /**
     * If every permission is already granted, the listener is called at once with true and no
     * fragment is added. An empty list takes the same path.
     */
    public static void requestPermission(Activity activity, List<String> list, PermissionResultListener listener) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : list) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionResult(true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = denied;
        fragment.listener = listener;
        // commit is asynchronous, so the request starts only when the fragment manager runs the
        // transaction and onCreate fires.
        activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.class.getName()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restored by the system after a recreate: the request is already pending, its caller gone
        if (permissions != null) requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        // Starts false on an empty result array and stays true only if every entry is granted. For
        // example, {GRANTED, DENIED} gives false.
        boolean grant = grantResults.length > 0;
        for (int result : grantResults) {
            grant &= result == PackageManager.PERMISSION_GRANTED;
        }
        getFragmentManager().beginTransaction().remove(this).commit();
        // A fragment the system rebuilt has null fields, so there the result only removes the
        // fragment.
        if (listener != null) listener.onPermissionResult(grant);
    }
}
