/*
 * Checks under Robolectric that the manifest declares the WeChat entry activity as exported, then
 * builds it with an intent naming that component and expects it to be finishing once onCreate
 * returns.
 */
package com.hg.yingtu.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void startsExportedFromWeChatsIntentAndFinishes() throws Exception {
        ComponentName name = new ComponentName("com.hg.yingtu", "com.hg.yingtu.wxapi.WXEntryActivity");
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(name)).create().get();
        // A true result means the activity called finish during create, since nothing else ran on
        // it.
        assertTrue(activity.isFinishing());
    }
}
