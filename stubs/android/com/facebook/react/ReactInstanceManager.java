// Stand-in for React Native, an engine whose JavaScript runtime can't load on the JVM. It takes
// what the app configures; ReactRootView renders the component's properties as plain text.
package com.facebook.react;

import android.app.Application;

public class ReactInstanceManager {
    private ReactInstanceManager() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager();
        }
    }
}
