/*
 * Shared base for the component tests. open places a named component through HostExample and
 * records each fired event type in firing order, keeping one detail map per type. call sends a
 * text command through HostExample's reflective dispatcher. Subclasses must call open before call
 * or string, because component stays null until then.
 */
package com.lordavio.yingtu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the component tests share: a component placed as HostExample places it, and the events it fires. */
abstract class ComponentHost {
    /**
     * A path relative to the working directory, used by the tests as the player's data source.
     */
    static final String FRAME = "examples/frame.jpg";
    final List<String> events = new ArrayList<>();
    /**
     * Only the latest detail per event type is kept, because a later event of the same type
     * overwrites the earlier one.
     */
    final Map<String, Map<?, ?>> details = new HashMap<>();
    UniComponent<?> component;

    void open(String name) throws Exception {
        component = HostExample.place(name, (type, params) -> {
            events.add(type);
            if (params != null) {
                // The detail is cast to a map, so an event fired with params but no detail entry
                // stores null under its type.
                details.put(type, (Map<?, ?>) params.get("detail"));
            }
        });
    }

    Object call(String line) throws Exception {
        return HostExample.call(component, line);
    }

    String string(int id) {
        return component.getContext().getString(id);
    }

    /**
     * Robolectric's running list of every broadcast the application sent, in order.
     */
    static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /** The one file in today's folder under dir on external storage. */
    static File todays(String dir) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // listFiles gives null when the dated folder doesn't exist, so the assert below would then
        // throw NullPointerException rather than fail cleanly.
        File[] files = new File(Environment.getExternalStorageDirectory(), dir + "/" + day).listFiles();
        // The file must be the only one in the folder for the current date, so a test may save
        // only one file there.
        assertEquals(1, files.length);
        return files[0];
    }
}
