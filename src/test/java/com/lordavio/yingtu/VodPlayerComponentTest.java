/*
 * Runs the vod player component through the same command path as the live tests. It covers pause
 * and resume around recording, seeking, stop, the storage early returns and activity destroy.
 * Unlike the live player, this component fires no event when storage refuses, and its stop fires
 * onEnded.
 */
package com.lordavio.yingtu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerComponentTest extends ComponentHost {

    @Before
    public void setUp() throws Exception {
        open("yingtu-vod-player");
    }

    @Test
    public void playPauseResumeRecordSeekStop() throws Exception {
        call("play " + FRAME);
        call("pause");
        // Recording while paused fails with record_fail. After resume the same call succeeds.
        call("startRecord");
        call("resume");
        call("startRecord");
        call("stopRecord");
        // seekTo takes a long, which call converts from 5000.
        call("seekTo 5000");
        call("stop");
        // An unreadable source fails with code 1000, as with the live player.
        call("play examples/none.jpg");
        assertEquals(List.of("onPlayReady", "startRecordFail", "startRecordSuccess", "onPlayReady", "onEnded", "onPlayError"), events);
        assertEquals(string(R.string.record_fail), details.get("startRecordFail").get("message"));
        assertEquals(1000, details.get("onPlayError").get("code"));
        // The recording lands in the folder for the current date and holds FRAME's bytes
        // unchanged.
        File mp4 = todays("DCIM/Camera/tmzxqy");
        assertArrayEquals(Files.readAllBytes(Paths.get(FRAME)), Files.readAllBytes(mp4.toPath()));
        assertEquals(Uri.fromFile(mp4), broadcasts().get(0).getData());
    }

    @Test
    public void muteAndIsMute() throws Exception {
        call("mute true");
        // The result follows the mute state set before, not the argument passed: false is passed
        // and true comes back.
        assertEquals(true, call("isMute false"));
        call("mute false");
        assertEquals(false, call("isMute true"));
    }

    @Test
    public void snapshotAndCreateOrderSaveTheFrame() throws Exception {
        call("play " + FRAME);
        call("snapshot");
        // Both commands save the current frame. The snapshot goes to the dated folder with a
        // MediaStore row and a scan. The order image goes to touming/CapturePic and is reported in
        // the orderImageSaved detail.
        call("createOrder");
        File jpg = todays("DCIM/Camera/tmzxiotqy");
        assertEquals(jpg.getPath(), shadowOf(component.getContext().getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals(Uri.fromFile(jpg), broadcasts().get(0).getData());
        String path = (String) details.get("orderImageSaved").get("path");
        assertTrue(path.contains("/touming/CapturePic/device"));
        // A width of 64 shows the order image is the full frame.
        assertEquals(64, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void storageEarlyReturnsFireNothing() throws Exception {
        call("play " + FRAME);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage makes both commands return silently.
        call("snapshot");
        call("startRecord");
        HostExample.mountStorage(19);
        // 19 MB free also returns silently, with no startRecordFail as the live player would fire.
        call("snapshot");
        call("startRecord");
        assertEquals(List.of("onPlayReady"), events);
        // Nothing was written, so not even the DCIM folder exists.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM").exists());
    }

    @Test
    public void activityDestroyReleasesPlayer() throws Exception {
        call("play " + FRAME);
        // Destroy releases the player, so the later createOrder finds no frame and reports fail.
        component.onActivityDestroy();
        call("createOrder");
        assertEquals("fail", details.get("orderImageFailed").get("result"));
    }
}
