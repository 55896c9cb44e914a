// Stand-in for the uni-app SDK's UniSDKInstance (the host's page instance), not the SDK itself:
// it holds the page's Activity and hands each event that a component fires on to the page.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {

    /** The page's side of fired events; the host sets it. */
    public interface EventListener {
        void onEvent(String type, Map<String, Object> params);
    }

    private final Context context;
    private EventListener eventListener;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (eventListener != null) {
            eventListener.onEvent(type, params);
        }
    }
}
