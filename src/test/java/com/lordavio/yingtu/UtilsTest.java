/*
 * Checks the dip and px conversions, play-view sizing, time formatting, result parsing and SD-card
 * helpers of Utils and SDCardUtil against fixed inputs.
 */
package com.lordavio.yingtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.lordavio.yingtu.util.SDCardUtil;
import com.lordavio.yingtu.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    @Config(qualifiers = "xxhdpi")
    public void pxAndDipRoundToNearest() {
        Context context = RuntimeEnvironment.getApplication();
        // xxhdpi means density 3. 50 px / 3 = 16.67 rounds to 17, 49 / 3 = 16.33 to 16, 1.5 dip *
        // 3 = 4.5 to 5, and 1.3 dip * 3 = 3.9 to 4.
        assertEquals(17, Utils.px2dip(context, 50));
        assertEquals(16, Utils.px2dip(context, 49));
        assertEquals(5, Utils.dip2px(context, 1.5f));
        assertEquals(4, Utils.dip2px(context, 1.3f));
    }

    @Test
    public void playViewLpForEachBranch() {
        // Each call's expected size pins one branch of getPlayViewLp. The last case also checks
        // that the view is centred in its parent.
        assertSize(1920, 1080, Utils.getPlayViewLp(0, 0, 1920, 1080, 1080, 1920));
        assertSize(1001, 562, Utils.getPlayViewLp(0, 0, 1001, 1000, 1080, 1920));
        assertSize(800, 600, Utils.getPlayViewLp(0.75, 1, 800, 1000, 1080, 1920));
        assertSize(800, 800, Utils.getPlayViewLp(1.5, 1, 800, 1000, 1080, 1920));
        assertSize(540, 1080, Utils.getPlayViewLp(2, 0, 800, 1000, 1080, 1920));
        RelativeLayout.LayoutParams lp = Utils.getPlayViewLp(0.5, 0, 800, 1000, 1920, 1080);
        assertSize(1080, 1920, lp);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_IN_PARENT]);
    }

    private static void assertSize(int width, int height, RelativeLayout.LayoutParams lp) {
        // Width and height are compared as one string, so a failure shows both at once.
        assertEquals(width + "x" + height, lp.width + "x" + lp.height);
    }

    @Test
    public void osdTimeIsHoursMinutesSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 17, 14, 5, 9);
        // Expected as zero-padded 24-hour HH:mm:ss. Single-digit minutes and seconds check the
        // padding.
        assertEquals("14:05:09", Utils.OSD2Time(calendar));
    }

    @Test
    public void jsonResultNeedsPrefixAndSkipsMalformedPieces() {
        JSONObject result = new JSONObject();
        // Only data starting with [Success] is parsed. Pieces split on semicolons keep a=1 and the
        // trimmed b=2. c=d=e with two equals signs, f with none and g with an empty value are
        // dropped.
        result.put("data", "[Success]a=1; b = 2 ;c=d=e;f;g=");
        assertEquals(Map.of("a", "1", "b", "2"), Utils.getJsonResult(result));
        // Without the [Success] prefix nothing is parsed, even for well-formed pairs.
        result.put("data", "a=1;b=2");
        assertTrue(Utils.getJsonResult(result).isEmpty());
        // A missing data field also gives an empty map.
        assertTrue(Utils.getJsonResult(new JSONObject()).isEmpty());
    }

    @Test
    public void sdCardMountedAndRemainingWholeMegabytes() {
        // Before any state is set, the card counts as unusable.
        assertFalse(SDCardUtil.isSDCardUseable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(SDCardUtil.isSDCardUseable());
        int blocksIn20Mb = 20 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        // One block short of 20 MB free. Whole megabytes are expected, rounded down, so 19.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocksIn20Mb - 1, blocksIn20Mb - 1);
        assertEquals(19, SDCardUtil.getSDCardRemainSize());
    }
}
