// Stand-in for React Native, an engine whose JavaScript runtime can't load on the JVM. It keeps
// what the app configures; ReactRootView renders the component's properties as plain text.
package com.facebook.react;

import android.app.Application;

public class ReactInstanceManager {
    private final Application application;
    private final String bundleAssetName;

    private ReactInstanceManager(Builder builder) {
        application = builder.application;
        bundleAssetName = builder.bundleAssetName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Application application;
        private String bundleAssetName;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            this.bundleAssetName = bundleAssetName;
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
