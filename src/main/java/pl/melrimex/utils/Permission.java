/*
 * Wraps runtime permission requests. request either answers at once from checkSelfPermission, or
 * stores the callback and asks the system under a fixed request code. The result the activity
 * forwards is matched on that code and delivered once, permission by permission, to the stored
 * callback. Only one request is pending at a time; a second request replaces the stored callback.
 */
package pl.melrimex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for one runtime permission at a time. The activity forwards its onRequestPermissionsResult
 * here, and the callback of the pending request gets the answer.
 */
public class Permission {
    // FragmentActivity accepts only 8-bit request codes here.
    private static final int REQUEST_CODE = 73;

    public interface Callback {
        void onGranted(String permission);

        void onDenied(String permission);
    }

    private Callback callback;

    /**
     * A permission already held is reported as granted at once, without asking.
     */
    public void request(Activity activity, String permission, Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted(permission);
        } else {
            this.callback = callback;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        Callback c = callback;
        // Cleared before calling out, so a callback that starts a new request keeps its new
        // callback.
        callback = null;
        for (int i = 0; i < permissions.length; i++) {
            // An empty grantResults, as when the request is interrupted, reports every permission
            // as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                c.onGranted(permissions[i]);
            } else {
                c.onDenied(permissions[i]);
            }
        }
    }
}
