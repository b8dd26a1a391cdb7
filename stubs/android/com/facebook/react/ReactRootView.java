// Stand-in for React Native's root view: the plain rendering of a component shows each initial
// property's text as a line, in the order of the property names.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TreeSet;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        removeAllViews();
        LinearLayout lines = new LinearLayout(getContext());
        lines.setOrientation(LinearLayout.VERTICAL);
        for (String key : new TreeSet<>(initialProperties.keySet())) {
            TextView line = new TextView(getContext());
            line.setText(String.valueOf(initialProperties.get(key)));
            lines.addView(line);
        }
        addView(lines);
    }
}
