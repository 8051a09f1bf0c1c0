// Replacement for the permission helper library (com.gun0912.tedpermission), written from the app's calls.
// check() asks ContextCompat which permissions are missing, requests those through the activity's
// ActivityResultRegistry (RequestMultiplePermissions) and tells the listener the outcome.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class TedPermission {

    private static final AtomicInteger nextKey = new AtomicInteger();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private String deniedMessage;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        /** Grants at once when nothing is missing; otherwise requests the missing permissions. */
        public void check() {
            final List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            // Without an activity, this stub reports every missing permission as denied without
            // asking. The library instead asks through an activity of its own, so any Context can
            // request permissions.
            if (!(context instanceof ActivityResultRegistryOwner)) {
                // Only an activity can show the system request.
                denied(missing);
                return;
            }
            final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            launcher.set(((ActivityResultRegistryOwner) context).getActivityResultRegistry().register(
                    "TedPermission#" + nextKey.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        launcher.get().unregister();
                        List<String> denied = new ArrayList<>();
                        for (String p : missing) {
                            if (!Boolean.TRUE.equals(result.get(p))) {
                                denied.add(p);
                            }
                        }
                        if (denied.isEmpty()) {
                            if (listener != null) {
                                listener.onPermissionGranted();
                            }
                        } else {
                            denied(denied);
                        }
                    }));
            launcher.get().launch(missing.toArray(new String[0]));
        }

        private void denied(List<String> denied) {
            // Here the denied message is only a Toast. The library shows it in a dialog that also
            // leads to the app's settings.
            if (deniedMessage != null) {
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            }
            if (listener != null) {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
