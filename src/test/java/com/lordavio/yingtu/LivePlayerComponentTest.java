/*
 * Exercises the live player component through text commands, with the LinkVisual player's data
 * source set to a local image file. setUp places a fresh component for each test. Each test then
 * checks the fired events, the files written under external storage, the MediaStore rows and the
 * scan broadcasts. FRAME serves both as the stream bytes that a recording copies and as the
 * decoded frame that snapshots save.
 */
package com.lordavio.yingtu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerComponentTest extends ComponentHost {

    @Before
    public void setUp() throws Exception {
        open("yingtu-live-player");
    }

    @Test
    public void createsZoomableViewAskingOnlyForMissingPermissions() throws Exception {
        assertTrue(component.getHostView() instanceof ZoomableTextureView);
        Activity activity = (Activity) component.getContext();
        // Placing the component asked for permissions with request code 1. RECORD_AUDIO is among
        // them because nothing was granted yet.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A second component is placed after both permissions are granted. It must ask for
        // nothing, which shows it requests only permissions still missing.
        open("yingtu-live-player");
        assertNull(shadowOf((Activity) component.getContext()).getLastRequestedPermission());
    }

    @Test
    public void playStopReleaseAndUnreadableSource() throws Exception {
        call("play " + FRAME);
        call("stop");
        // Stop ends playback with onPlayEnded, and a later play makes the player ready again.
        call("play " + FRAME);
        call("release");
        // Play still works after release, so release doesn't leave the component unusable.
        call("play " + FRAME);
        // A path that can't be read ends in onPlayError instead of onPlayReady.
        call("play examples/none.jpg");
        assertEquals(List.of("onPlayReady", "onPlayEnded", "onPlayReady", "onPlayEnded", "onPlayReady", "onPlayError"), events);
        // 1000 is the player's code for an unreadable source, and the message names the failing
        // path.
        assertEquals(1000, details.get("onPlayError").get("code"));
        assertTrue(((String) details.get("onPlayError").get("message")).contains("examples/none.jpg"));
    }

    @Test
    public void muteAndIsMute() throws Exception {
        call("mute true");
        assertEquals(true, call("isMute"));
        call("mute false");
        assertEquals(false, call("isMute"));
    }

    @Test
    public void snapshotSavesJpegWithMediaStoreRowAndScan() throws Exception {
        call("play " + FRAME);
        call("snapshot");
        // The snapshot lands in the folder for the current date under DCIM/Camera/tmzxiotqy, with
        // a nine-digit name.
        File jpg = todays("DCIM/Camera/tmzxiotqy");
        assertTrue(jpg.getName().matches("\\d{9}\\.jpg"));
        // The saved JPEG keeps the frame's 64-pixel width, so the whole frame was written.
        assertEquals(64, BitmapFactory.decodeFile(jpg.getPath()).getWidth());
        // The first content-resolver insert records the file's path as DATA. The first broadcast
        // carries the same file's URI for a media scan.
        ContentValues row = shadowOf(component.getContext().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(jpg.getPath(), row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals(Uri.fromFile(jpg), broadcasts().get(0).getData());
    }

    @Test
    public void recordWritesStreamAndScansOnStop() throws Exception {
        call("play " + FRAME);
        call("startRecord");
        call("stopRecord");
        File mp4 = todays("DCIM/Camera/tmzxqy");
        assertTrue(mp4.getName().matches("\\d{9}\\.mp4"));
        // Recording copies the source's bytes, so the mp4 must equal FRAME byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(FRAME)), Files.readAllBytes(mp4.toPath()));
        // stopRecord adds no event of its own. Its only visible effect is the scan broadcast.
        assertEquals(List.of("onPlayReady", "startRecordSuccess"), events);
        assertEquals(Uri.fromFile(mp4), broadcasts().get(0).getData());
    }

    @Test
    public void startRecordFailsWithEachReasonAndSnapshotWritesNothing() throws Exception {
        // Before play the player rejects recording, which gives the generic record_fail message.
        call("startRecord");
        assertEquals(string(R.string.record_fail), details.get("startRecordFail").get("message"));
        call("play " + FRAME);
        // With storage unmounted, the snapshot saves nothing and startRecord reports the SD-card
        // message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        call("snapshot");
        call("startRecord");
        assertEquals(string(R.string.record_SDCard_disable_use), details.get("startRecordFail").get("message"));
        // Storage is mounted again but with only 19 MB free, which gives the not-enough-memory
        // reason.
        HostExample.mountStorage(19);
        call("snapshot");
        call("startRecord");
        assertEquals(string(R.string.record_fail_for_memory), details.get("startRecordFail").get("message"));
        // None of the refused attempts created the snapshot folder or sent a scan broadcast.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/tmzxiotqy").exists());
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void createOrderSavesFrameOrFailsWithoutOne() throws Exception {
        // With no frame yet, createOrder reports result fail.
        call("createOrder");
        assertEquals("fail", details.get("orderImageFailed").get("result"));
        call("play " + FRAME);
        call("createOrder");
        String path = (String) details.get("orderImageSaved").get("path");
        String dir = Pattern.quote(Environment.getExternalStorageDirectory().getPath());
        // The order image goes to touming/CapturePic and is named device plus 32 lowercase hex
        // digits, not into the dated camera folders.
        assertTrue(path, path.matches(dir + "/touming/CapturePic/device[0-9a-f]{32}\\.jpg"));
        // Height 36 shows the order image is the frame itself.
        assertEquals(36, BitmapFactory.decodeFile(path).getHeight());
    }

    @Test
    public void setRotationTurnsViewHalfway() throws Exception {
        call("setRotation");
        call("setRotation");
        // After two setRotation calls the host view is turned 180 degrees.
        assertEquals(180f, component.getHostView().getRotation(), 0f);
    }

    @Test
    public void talkMutesPlayerAndRestoresTheUsersMute() throws Exception {
        call("startTalk ext int filter");
        // Talking mutes the player, and stopTalk restores the earlier state, which is unmuted
        // here.
        assertEquals(true, call("isMute"));
        call("stopTalk");
        assertEquals(false, call("isMute"));
        call("mute true");
        call("startTalk ext int filter");
        call("stopTalk");
        // When the user had muted first, stopTalk leaves the player muted.
        assertEquals(true, call("isMute"));
        ((LivePlayerComponent) component).startTalk("", "int", "filter");
        assertEquals(List.of("onTalkReady", "onTalkRecorderStart", "onTalkRecorderEnd",
                "onTalkReady", "onTalkRecorderStart", "onTalkRecorderEnd", "onTalkError"), events);
    }

    @Test
    public void activityDestroyReleasesPlayerAndTalk() throws Exception {
        call("play " + FRAME);
        call("startTalk ext int filter");
        component.onActivityDestroy();
        // Destroy ends the running talk, so its last event is onTalkRecorderEnd.
        assertEquals("onTalkRecorderEnd", events.get(events.size() - 1));
        call("createOrder");
        // The player was released too: createOrder no longer finds a frame and fails.
        assertEquals("fail", details.get("orderImageFailed").get("result"));
    }
}
