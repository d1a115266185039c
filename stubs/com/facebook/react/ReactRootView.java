// Stand-in for React Native (an engine; no JavaScript bundle runs): a plain FrameLayout that keeps
// the app it was started with and shows a placeholder, one text naming the module and its properties.
package com.facebook.react;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * Unlike React Native, where starting an application renders its JS views through the manager,
 * here the manager is only kept and the children are swapped for one text.
 */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager manager;
    private String moduleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle appProperties) {
        this.manager = manager;
        this.moduleName = moduleName;
        this.appProperties = appProperties;
        StringBuilder text = new StringBuilder(moduleName);
        if (appProperties != null) {
            for (String key : new TreeSet<>(appProperties.keySet())) {
                text.append(' ').append(key).append('=').append(appProperties.get(key));
            }
        }
        TextView placeholder = new TextView(getContext());
        placeholder.setText(text);
        placeholder.setTextColor(Color.rgb(33, 33, 33));
        placeholder.setBackgroundColor(Color.rgb(224, 224, 224));
        placeholder.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void unmountReactApplication() {
        manager = null;
        moduleName = null;
        appProperties = null;
        removeAllViews();
    }

    public String getJSModuleName() {
        return moduleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
