/*
 * Wraps a live video player and a two-way voice intercom as a uni-app native component whose host
 * view is a zoomable texture view. JavaScript drives it through the @UniJSMethod methods (play,
 * stop, mute, talk, snapshot, record, createOrder), and the component answers only through
 * fireEvent, with any payload placed under a "detail" map. initComponentHostView must run first:
 * it builds the view, then the player bound to that view, then the intercom, and every JS method
 * assumes player and liveIntercom already exist. The two media objects share state during talk:
 * the intercom mutes the player while recording and restores it afterward through the isMute
 * field.
 */
package com.lordavio.yingtu;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.lordavio.yingtu.util.EZUtils;
import com.lordavio.yingtu.util.SDCardUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LivePlayerComponent extends UniComponent<ZoomableTextureView> {
    /**
     * The player renders into this view, so it is created in initComponentHostView before the
     * player and gives setTextureView a target.
     */
    ZoomableTextureView mRealPlayView;
    /**
     * The request code compared in onRequestPermissionsResult.
     */
    final int REQUEST_CODE = 11111;
    private LVLivePlayer player;
    private LVLiveIntercom liveIntercom;
    /**
     * The player's mute state captured when the intercom starts recording; it decides whether the
     * player is unmuted when recording ends.
     */
    boolean isMute;

    /**
     * Only forwards to UniComponent; the view and the media objects are built later, in
     * initComponentHostView.
     */
    public LivePlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }


    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * Releases both media objects before the superclass teardown; after this point neither object
     * may be used again.
     */
    @Override
    public void onActivityDestroy() {
        player.release();
        liveIntercom.release();
        super.onActivityDestroy();
    }

    @Override
    protected ZoomableTextureView initComponentHostView(@NonNull Context context) {
        // Maximum zoom is 4x. The view must exist before initPlayer runs, because the player is
        // bound to it there.
        mRealPlayView = new ZoomableTextureView(context);
        mRealPlayView.setMaxScale(4f);
        initPlayer(context);
        // Each gesture reaches JS as an event with no payload; onSingleTapConfirmed returns true
        // to mark the tap as consumed, while onDoubleTap returns false.
        mRealPlayView.setOnZoomableTextureListener(new ZoomableTextureView.OnZoomableTextureListener() {
            @Override
            public boolean onDoubleTap(ZoomableTextureView textureView, MotionEvent e) {
                fireEvent("onDoubleTap");
                return false;
            }

            @Override
            public void onScaleChanged(ZoomableTextureView textureView, float scale) {
                fireEvent("onScaleChanged");
            }

            @Override
            public boolean onSingleTapConfirmed(ZoomableTextureView textureView, MotionEvent e) {
                fireEvent("onSingleTapConfirmed");
                return true;
            }

            @Override
            public void onLongPress(ZoomableTextureView textureView, MotionEvent e) {
                fireEvent("longPress");
            }
        });
        // The context is cast to Activity because the permission APIs need one. The prompt appears
        // only when audio recording or storage read is missing, and it then asks for five
        // permissions at once with request code 1.
        if (mUniSDKInstance.getContext() != null){
            Activity activity = (Activity) mUniSDKInstance.getContext();
            int audioPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO);
            int storagePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (audioPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                        },
                        1);

            }

        }
        return mRealPlayView;
    }

    private void initPlayer(Context context) {
        player = new LVLivePlayer(context.getApplicationContext());
        // The player is configured once here: stopped playback keeps the last frame on screen, and
        // video is scaled to fill the view.
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setTextureView(mRealPlayView);
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        player.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onError(LVPlayerError err) {
                // Every sub-code, listed or not, ends in onPlayerError, which forwards the code
                // and message to JS as onPlayError.
                final int subCode = err.getSubCode();
                switch (subCode) {
                    case 1000:
                    case 1005:
                    case 1100:
                    case 1008:
                    case 1009:
                        onPlayerError(err);
                        break;
                    default:
                        onPlayerError(err);
                }
            }

            @Override
            public void onPlayerStateChange(LVPlayerState playerState) {
                // Only READY and ENDED reach JS, as onPlayReady and onPlayEnded; IDLE and
                // BUFFERING are only logged, and any other state is ignored.
                switch (playerState) {
                    case STATE_IDLE:
                        Log.i("aaa", "STATE_IDLE");
                        break;
                    case STATE_BUFFERING:
                        Log.i("aaa", "STATE_BUFFERING");
                        break;
                    case STATE_READY:
                        onPlayerReady();
                        break;
                    case STATE_ENDED:
                        onPlayerEnded();
                        break;
                }
            }
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                Log.e("aaaaaa", videoWidth + ":" + videoHeight);
            }

            @Override
            public void onRenderedFirstFrame(int elapsedTime) {

            }

            @Override
            public void onSeiInfoUpdate(byte[] data, int len, long pts) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] data, int len, long pts) {

            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }
        });

        // The intercom is created after the player because its recorder callbacks call
        // player.mute.
        initLiveIntercom();
    }

    private void initLiveIntercom() {
        // Talk audio uses the mono 8 kHz G711A parameters, and DoubleTalk mode is set before the
        // listener is attached.
        liveIntercom = new LVLiveIntercom(getContext().getApplicationContext(), AudioParams.AUDIOPARAM_MONO_8K_G711A);
        liveIntercom.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalk);
        liveIntercom.setLiveIntercomListener(new ILVLiveIntercomListener() {
            @Override
            public void onTalkReady() {
                fireEvent("onTalkReady");
            }

            @Override
            public void onRecorderStart() {
                // Saves the current mute state before forcing mute, so the live audio stays silent
                // while the microphone records.
                isMute = player.isMute();
                player.mute(true);
                fireEvent("onTalkRecorderStart");
            }

            @Override
            public void onRecorderVolume(int volume) {
            }

            @Override
            public void onRecorderEnd() {
                // Unmutes only when the player was audible before recording began; if the user had
                // muted it, the player stays muted.
                if (isMute == false) {
                    player.mute(false);
                }
                fireEvent("onTalkRecorderEnd");
            }

            @Override
            public void onError(LVLiveIntercomError error) {
                // The error object is not passed on; JS receives only the event name.
                fireEvent("onTalkError");
            }
        });
    }

    /**
     * Stops the intercom session without releasing it.
     */
    private void handleLiveIntercomError() {
        liveIntercom.stop();
    }

    @UniJSMethod
    public boolean isMute() {
        Log.e("aaaaaaa", "isMute");
        return player.isMute();
    }

    /**
     * 设置是否禁止播放声音
     */
    @UniJSMethod
    public void mute(boolean value) {
        // A change made here during talk can be overridden by onRecorderEnd, which unmutes
        // whenever the player was audible when recording started.
        player.mute(value);
        Log.e("aaaaaaa", "setMute:" + value);
    }


    @UniJSMethod
    public void release() {
        liveIntercom.stop();
        player.stop();
    }

    @UniJSMethod
    public void play(String dataSource) {
        // The data source must be set before start; JS learns the outcome through onPlayReady or
        // onPlayError.
        player.setDataSource(dataSource);
        player.start();
    }

    @UniJSMethod
    public void snapshot() {
        //检查SD卡状态和内存空间大小
        if (!SDCardUtil.isSDCardUseable()) {
            return;
        }
        long sdcardRemainSize = SDCardUtil.getSDCardRemainSize();
        if (sdcardRemainSize < SDCardUtil.PIC_MIN_MEM_SPACE) {
            return;
        }
        if (null != player) {
            Bitmap bitmap = player.snapShot();
            if (null != bitmap) {
                try {
                    // One Date drives both the folder and the file name. A shot taken at
                    // 14:03:07.045 lands in a yyyymmdd folder as 140307045.jpg, so two shots in
                    // the same millisecond share a name.
                    final Date date = new Date();
                    final String baseDir = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera"
                            + File.separator + "tmzxiotqy" + File.separator
                            + String.format("%tY", date) + String.format("%tm", date) + String.format("%td", date) + File.separator;
                    File dir = new File(baseDir);
                    if (!dir.exists())
                        dir.mkdirs();
                    final String fileName = String.format("%tH", date) + String.format("%tM", date) + String.format("%tS", date) + String.format("%tL", date) + ".jpg";
                    final String filePath = baseDir + fileName;
                    if (TextUtils.isEmpty(filePath)) {
                        bitmap.recycle();
                        bitmap = null;
                        return;
                    }
                    EZUtils.saveCapturePictrue(filePath, bitmap);
                    // On Android 10 and later the saved file is registered by inserting a row with
                    // its path and JPEG type; older versions use insertImage with the file name as
                    // title.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // 这里是android10特殊处理逻辑
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
                        getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // 其它版本用系统接口即可
                        MediaStore.Images.Media.insertImage(
                                getContext().getContentResolver(),
                                filePath,
                                fileName,
                                null
                        );
                    }
                    // The scanner broadcast follows either branch and points at the saved file
                    // path.
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.parse("file://" + filePath);
                    intent.setData(uri);
                    getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, freeing the bitmap once the file is
                    // written or the save has failed.
                    if (null != bitmap) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        }
    }

    @UniJSMethod
    public void setRotation() {
        // setRotation sets an absolute angle, so repeated calls keep the view at 180 degrees
        // instead of toggling it back.
        mRealPlayView.setRotation(180);
    }

    /**
     * Path of the clip being recorded. It is set only when startRecord succeeds, and stopRecord
     * reads it for the media scan.
     */
    private String recordFilePath;

    /**
     * Fires startRecordFail with the localized reason as detail.message.
     */
    private void startRecordFail(String msg) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("message", msg);
        Map<String, Object> dataParam = new HashMap<>();
        dataParam.put("detail", detail);

        fireEvent("startRecordFail", dataParam);
    }

    @UniJSMethod
    public void startRecord() {
        // Recording is guarded by the same space threshold as snapshots. Each failure path fires
        // startRecordFail with its own localized message and returns.
        if (!SDCardUtil.isSDCardUseable()) {
            startRecordFail(getContext().getString(R.string.record_SDCard_disable_use));
            return;
        }
        long sdcardRemainSize = SDCardUtil.getSDCardRemainSize();
        if (sdcardRemainSize < SDCardUtil.PIC_MIN_MEM_SPACE) {
            startRecordFail(getContext().getString(R.string.record_fail_for_memory));
            return;
        }
        if (null == player) {
            startRecordFail(getContext().getString(R.string.record_fail));
            return;
        }
        // Clips go under DCIM/Camera/tmzxqy/ in a yyyymmdd folder with an HHMMSSmmm.mp4 name; for
        // example, 14:03:07.045 gives 140307045.mp4.
        final Date date = new Date();
        //存放录像文件目录
        final String baseDir = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera"
                + File.separator + "tmzxqy" + File.separator
                + String.format("%tY", date) + String.format("%tm", date) + String.format("%td", date) + File.separator;
        //录像文件名称
        final String filePath = baseDir + String.format("%tH", date) + String.format("%tM", date) + String.format("%tS", date)
                + String.format("%tL", date) + ".mp4";
        // The dated folder is made before recording starts, so the player is handed a path whose
        // folder exists.
        File tempFile = new File(filePath);
        File fileDir = tempFile.getParentFile();
        if (null == fileDir || !fileDir.exists() || fileDir.isFile()) {
            fileDir.mkdirs();
        }
        try {
            final LVPlayerCode ret = player.startRecordingContent(filePath);
            // A compareTo result of 0 means the returned constant is LV_PLAYER_SUCCESS; only then
            // is the path kept and startRecordSuccess fired.
            if (ret.compareTo(LVPlayerCode.LV_PLAYER_SUCCESS) == 0) {
                //录像成功
                recordFilePath = filePath;
                fireEvent("startRecordSuccess");
            } else {
                startRecordFail(getContext().getString(R.string.record_fail));

            }
        } catch (Exception e) {
            e.printStackTrace();
            startRecordFail(getContext().getString(R.string.record_fail));
        }
    }

    @UniJSMethod
    public void stopRecord() {
        // Fires no event on any path; a failed stop or a thrown exception is only logged.
        if (player == null) {
            return;
        }
        try {
            LVPlayerCode ret = player.stopRecordingContent();
            Log.e("aaaaaaa", (ret.compareTo(LVPlayerCode.LV_PLAYER_SUCCESS) == 0) + "");
            if (ret.compareTo(LVPlayerCode.LV_PLAYER_SUCCESS) == 0) {
                // On success, the finished clip at the path stored by startRecord is announced to
                // the media scanner.
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                //通过File得到uri
                Uri uri = Uri.fromFile(new File(recordFilePath));
                intent.setData(uri);
                getContext().sendBroadcast(intent);
                //录像成功
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod
    public void createOrder() {
        // Shows a Toast instead of firing an event when there is no player.
        if (null == player) {
            Toast.makeText(getContext(), "请先播放再提交", Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap bitmap = player.snapShot();
        // Dashes are stripped from the random UUID, leaving 32 hex characters, so each call writes
        // a new file named device plus those characters under touming/CapturePic.
        String uuid = UUID.randomUUID().toString().replace("-", "");

        String fileUrl = Environment.getExternalStorageDirectory().getPath() + "/touming/CapturePic/device" + uuid + ".jpg";
        if (TextUtils.isEmpty(fileUrl)) {
            bitmap.recycle();
            bitmap = null;
        } else {
            try {
                if (null != bitmap) {
                    EZUtils.saveCapturePictrue(fileUrl, bitmap);
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("path", fileUrl);
                    Map<String, Object> dataParam = new HashMap<>();
                    dataParam.put("detail", detail);
                    // The JS side receives the saved image as detail.path. A null snapshot or a
                    // failed save fires orderImageFailed with detail.result "fail" instead.
                    fireEvent("orderImageSaved", dataParam);

                } else {
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("result", "fail");
                    Map<String, Object> dataParam = new HashMap<>();
                    dataParam.put("detail", detail);
                    fireEvent("orderImageFailed", dataParam);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> detail = new HashMap<>();
                detail.put("result", "fail");
                Map<String, Object> dataParam = new HashMap<>();
                dataParam.put("detail", detail);
                fireEvent("orderImageFailed", dataParam);
            }
        }
    }

    /**
     * A static list of three permissions; inside onRequestPermissionsResult, the parameter of the
     * same name shadows it.
     */
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Checks one permission and, when it is not granted, requests only that one with request code
     * 1; any exception is printed and swallowed.
     */
    private static void verifyPermissions(Activity activity , String permission) {
        // Check if we have the given permission
        try {
            int writePermission = ContextCompat.checkSelfPermission(activity, permission);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onPlayerEnded() {
        fireEvent("onPlayEnded");
    }

    private void onPlayerError(LVPlayerError err) {
        // The payload is detail.code, holding the sub-code, and detail.message, both taken from
        // the error.
        Map<String, Object> detail = new HashMap<>();
        detail.put("code", err.getSubCode());
        detail.put("message", err.getMessage());
        Map<String, Object> dataParam = new HashMap<>();
        dataParam.put("detail", detail);
        fireEvent("onPlayError", dataParam);
    }

    private void onPlayerReady() {
        Log.e("aaaaaa", "bbbbbbb");
        fireEvent("onPlayReady");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For matching results, grantResults is read at the same index as permissions and the
        // ACCESS_FINE_LOCATION status is noted; the superclass is called whatever the request
        // code.
        if (requestCode == REQUEST_CODE) {

            Boolean gpsPermission = null;//GPS定位权限
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                boolean status = (grantResults[index] == PackageManager.PERMISSION_GRANTED);
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    gpsPermission = status;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @UniJSMethod
    public void startTalk(String ExternalNonce,String InternalNonce,String UserFilter) {
        // The three strings go to liveIntercom.start unchanged; readiness and failure come back as
        // onTalkReady and onTalkError.
        liveIntercom.start(ExternalNonce, InternalNonce, UserFilter);
    }

    @UniJSMethod
    public void stop() {
        // Stops playback only; a running talk session continues until stopTalk or release.
        player.stop();
    }

    @UniJSMethod
    public void stopTalk(){
        liveIntercom.stop();
    }

}
