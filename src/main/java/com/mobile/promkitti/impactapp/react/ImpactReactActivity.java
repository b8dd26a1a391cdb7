package com.mobile.promkitti.impactapp.react;

import com.facebook.react.ReactInstanceManager;
import com.mobile.promkitti.impactapp.ImpactActivity;

/**
 * Base of the screens drawn by React Native. The engine is made once, by the first screen that
 * asks for it, and shared.
 */
public class ImpactReactActivity extends ImpactActivity {
    private static ReactInstanceManager reactInstanceManager;

    protected ReactInstanceManager getReactInstance() {
        synchronized (ImpactReactActivity.class) {
            if (reactInstanceManager == null) {
                reactInstanceManager = ReactInstanceManager.builder()
                        .setApplication(getApplication())
                        .setBundleAssetName("index.android.bundle")
                        .build();
            }
            return reactInstanceManager;
        }
    }
}
