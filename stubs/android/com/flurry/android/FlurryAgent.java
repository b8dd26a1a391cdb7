// Stand-in for the Flurry analytics SDK, an outside analytics service: each call writes one
// line to the log under the tag FlurryAgent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static FlurryAgentListener listener;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event: " + eventId + " " + parameters);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session start: " + context.getClass().getSimpleName());
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;
        private FlurryAgentListener agentListener;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder withListener(FlurryAgentListener flurryAgentListener) {
            agentListener = flurryAgentListener;
            return this;
        }

        public void build(Context context, String apiKey) {
            listener = agentListener;
            if (logEnabled) {
                Log.println(logLevel, TAG, "init with key " + apiKey);
            }
        }
    }
}
