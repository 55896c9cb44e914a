/*
 * Plays the uni-app host's part under Robolectric, both as a runnable test and as helpers that the
 * component tests reuse. run reads the page file named by the page system property and places the
 * component named on its first line. It then feeds each further non-blank line to call and prints
 * the return value and any broadcasts sent since the previous line. Last, it calls the component's
 * activity-destroy hook. place builds an activity, mounts storage and finds the component by name
 * in dcloud_uniplugins.json through reflection. call picks a @UniJSMethod by name and argument
 * count and drains the main looper afterwards.
 */
package com.lordavio.yingtu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Does the uni-app host's part, and no more, under Robolectric: places the component named on the
 * first line of the page file (-Dpage=FILE), calls the JS method of each further line
 * ("method arg..."), prints fired events, return values and broadcasts, then destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The first line must name the component, so an empty page file fails at page.get(0).
        List<String> page = Files.readAllLines(Paths.get(System.getProperty("page")), UTF_8);
        UniComponent<?> component = place(page.get(0).trim(), (type, params) ->
                System.out.println("event " + type + (params == null ? "" : " " + params)));
        // This is Robolectric's live list, so it grows as commands send broadcasts. printed counts
        // how many entries were already shown.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int printed = 0;
        for (String line : page.subList(1, page.size())) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line.trim());
            Object result = call(component, line);
            if (result != null) {
                System.out.println("returns " + result);
            }
            // Prints only the broadcasts added since the previous line. For example, if a line
            // sends one broadcast, printed goes from 0 to 1 and the next line starts there.
            for (; printed < broadcasts.size(); printed++) {
                System.out.println("broadcast " + broadcasts.get(printed).getAction() + " " + broadcasts.get(printed).getData());
            }
        }
        component.onActivityDestroy();
    }

    /** Places the component registered as name on a new page with storage mounted; its events go to listener. */
    static UniComponent<?> place(String name, UniSDKInstance.EventListener listener) throws Exception {
        // setup() takes the activity through create, start and resume, so it can host a view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1024 MB free leaves the storage checks room. Tests lower it later with mountStorage(19)
        // to reach the low-space branches.
        mountStorage(1024);
        UniSDKInstance instance = new UniSDKInstance(activity);
        // The listener is set before the component is created, so events fired while the view is
        // built also reach it.
        instance.setEventListener(listener);
        return create(instance, name);
    }

    /** Mounts the device's external storage with freeMb megabytes free. */
    static void mountStorage(int freeMb) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Blocks per megabyte, 1024 * 1024 / BLOCK_SIZE, times freeMb. The int division is exact
        // only while BLOCK_SIZE divides one megabyte.
        int blocks = freeMb * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // Total, free and available block counts are all the same, so the whole volume reads as
        // free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** Creates the component registered under name in the app's assets, and its view. */
    static UniComponent<?> create(UniSDKInstance instance, String name) throws Exception {
        // The component must be registered in the app's assets file to be found, just as the host
        // finds it.
        try (InputStream in = instance.getContext().getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registration = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
            // Walks each group in nativePlugins and each entry in its plugins array. The first
            // entry whose type is component and whose name matches wins.
            for (Object group : registration.getJSONArray("nativePlugins")) {
                for (Object item : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) item;
                    if ("component".equals(plugin.getString("type")) && name.equals(plugin.getString("name"))) {
                        // Built with a null parent container and empty component data, so the
                        // component's constructor must cope without a parent.
                        UniComponent<?> component = (UniComponent<?>) Class.forName(plugin.getString("class"))
                                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                                .newInstance(instance, null, new AbsComponentData());
                        // createView builds the host view that the tests then read through
                        // getHostView.
                        component.createView();
                        return component;
                    }
                }
            }
        }
        // Reached when no entry matches, including when the file lists no plugins.
        throw new IllegalArgumentException("no component registered as " + name);
    }

    /** Calls the @UniJSMethod named by the line's first word, converting the other words to its parameter types. */
    static Object call(UniComponent<?> component, String line) throws Exception {
        // Splits on runs of whitespace, so an argument can't contain a space. Leading spaces are
        // trimmed first so words[0] is the method name.
        String[] words = line.trim().split("\\s+");
        for (Method method : component.getClass().getMethods()) {
            // getMethods lists only public methods, inherited ones included. The argument count
            // has to match exactly, so play with no word after it finds nothing.
            if (method.isAnnotationPresent(UniJSMethod.class) && method.getName().equals(words[0])
                    && method.getParameterCount() == words.length - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length; i++) {
                    String word = words[i + 1];
                    // Only boolean and long parameters are converted. Any other type receives the
                    // word as a String. parseBoolean gives true only for true in any letter case,
                    // so mute yes passes false.
                    args[i] = types[i] == boolean.class ? (Object) Boolean.parseBoolean(word)
                            : types[i] == long.class ? (Object) Long.parseLong(word) : word;
                }
                Object result = method.invoke(component, args);
                // Runs the work the method posted to the main looper, so its events have fired
                // before the caller checks them.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // No public @UniJSMethod has that name and that number of parameters.
        throw new NoSuchMethodException(line);
    }
}
