/*
 * Turns a video-on-demand player into a uni-app page component drawn on a zoomable texture view.
 * initComponentHostView creates the view and an LVVodPlayer together, binds them, and forwards
 * gestures and selected player callbacks to the page as events through fireEvent. Page-callable
 * methods all act on the one player field: play sets a source and starts it, others pause, resume,
 * seek, stop or mute it. snapshot and createOrder save the current frame as a JPEG, and
 * startRecord and stopRecord bracket a recording whose path is kept between the two calls. The
 * player exists only after the host view is built and is released when the activity is destroyed.
 */
package com.lordavio.yingtu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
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

public class VodPlayerComponent extends UniComponent<ZoomableTextureView> {

  public VodPlayerComponent(
          UniSDKInstance instance,
          AbsVContainer parent,
          AbsComponentData basicComponentData
  ) {
    super(instance, parent, basicComponentData);
  }

  @NonNull
  @Override
  protected ZoomableTextureView initComponentHostView(@NonNull Context context) {
    ZoomableTextureView zoomableTextureView = new ZoomableTextureView(context);
    // Pinch zoom is capped at four times the fitted picture size.
    zoomableTextureView.setMaxScale(4.0f);
    // The player is built on the application context and stored in the field that every page
    // method uses.
    player = new LVVodPlayer(context.getApplicationContext());
    player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
    player.setTextureView(zoomableTextureView);
    player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
    // Each gesture becomes a page event with no payload; the long-press event is named longPress,
    // without the on prefix the others have.
    zoomableTextureView.setOnZoomableTextureListener(new ZoomableTextureView.OnZoomableTextureListener() {
      @Override
      public void onScaleChanged(ZoomableTextureView zoomableTextureView, float scale) {
        fireEvent("onScaleChanged");
      }

      @Override
      public boolean onSingleTapConfirmed(ZoomableTextureView zoomableTextureView, MotionEvent event) {
        fireEvent("onSingleTapConfirmed");
        return true;
      }

      @Override
      public boolean onDoubleTap(ZoomableTextureView zoomableTextureView, MotionEvent event) {
        fireEvent("onDoubleTap");
        return false;
      }

      @Override
      public void onLongPress(ZoomableTextureView zoomableTextureView, MotionEvent event) {
        fireEvent("longPress");
      }
    });
    // Only READY and ENDED reach the page, as onPlayReady and onEnded; IDLE and BUFFERING are only
    // written to the log, and any other state is ignored.
    player.setPlayerListener(new ILVPlayerListener() {
      @Override
      public void onPlayerStateChange(LVPlayerState lvPlayerState) {
        switch (lvPlayerState) {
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
          default:
            break;
        }
      }

      @Override
      public void onVideoSizeChanged(int videoWidth, int videoHeight) {

      }

      @Override
      public void onError(LVPlayerError playerError) {
        // Errors with any other sub code are dropped, so the page receives no onPlayError event
        // for them.
        int subCode = playerError.getSubCode();
        // only these sub codes are reported to the page
        if (subCode == 1000 ||
                subCode == 1005 ||
                subCode == 1100 ||
                subCode == 1008 ||
                subCode == 1009) {
          onPlayerError(playerError);
        }
      }

      @Override
      public void onStandardSeiInfoUpdate(byte[] data, int len, long pts) {

      }

      @Override
      public void onSeiInfoUpdate(byte[] data, int len, long pts) {

      }

      @Override
      public void onRenderedFirstFrame(int elapsedTime) {

      }

      @Override
      public void onVideoJitterBufferEmpty() {

      }
    });

    return zoomableTextureView;
  }

  /**
   * Assigned in initComponentHostView, so it stays null until the host view has been created.
   */
  private LVVodPlayer player;
  /**
   * Path from the last successful startRecord; stopRecord passes it to the media scanner.
   */
  private String recordFilePath;

  private void onPlayerEnded() {
    fireEvent("onEnded");
  }

  /**
   * The page receives detail.code as the error's sub code and detail.message as its text, the same
   * detail wrapper every event with a payload uses here.
   */
  private void onPlayerError(LVPlayerError error) {
    Map<String,Object> map = new HashMap<String,Object>();
    map.put("code",error.getSubCode());
    map.put("message",error.getMessage());
    Map<String,Object> param = new HashMap<String,Object>();
    param.put("detail",map);
    fireEvent("onPlayError",param);
  }

  /**
   * Saves the current frame as a JPEG for an order. It fires orderImageSaved with detail.path, or
   * orderImageFailed with detail.result "fail" when no frame is returned or saving throws.
   */
  @UniJSMethod
  public void createOrder(){
    if(player==null){
      Toast.makeText(getContext(), "请先播放再提交", Toast.LENGTH_LONG).show();
      return;
    }
    // snapShot can return null; that case falls through to the orderImageFailed branch below.
    Bitmap bitmap = player.snapShot();
    // The UUID with its dashes removed gives 32 hex characters, so each order image gets its own
    // file under touming/CapturePic, e.g. device followed by those characters and .jpg.
    String uuid = UUID.randomUUID().toString().replace("-", "");
    // Unlike snapshot, no storage check or media-library update happens here; the page gets the
    // saved path in the event instead.
    String path = Environment.getExternalStorageDirectory().getPath()+"/touming/CapturePic/device"+uuid+".jpg";

    if(TextUtils.isEmpty(path)){
      bitmap.recycle();
      return;
    }
    try {
      if(bitmap!=null){
        EZUtils.saveCapturePictrue(path, bitmap);
        Map<String,Object> detail = new HashMap<String,Object>();
        detail.put("path",path);
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("detail",detail);
        fireEvent("orderImageSaved",param);
      }else{
        Map<String,Object> detail = new HashMap<String,Object>();
        detail.put("result","fail");
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("detail",detail);
        fireEvent("orderImageFailed",param);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Map<String,Object> detail = new HashMap<String,Object>();
      detail.put("result","fail");
      Map<String,Object> param = new HashMap<String,Object>();
      param.put("detail",detail);
      fireEvent("orderImageFailed",param);
    }

  }

  @UniJSMethod
  public boolean isMute(boolean flag) {
    return player.isMute();
  }

  @UniJSMethod
  public void mute(boolean flag) {
    player.mute(flag);
  }

  @Override
  public void onActivityDestroy() {
    // The player is released before the superclass teardown; no other method here releases it.
    player.release();
    super.onActivityDestroy();
  }

  /**
   * Nothing is done to the player on pause or resume; both methods only defer to the superclass.
   */
  @Override
  public void onActivityPause() {
    super.onActivityPause();
  }

  @Override
  public void onActivityResume() {
    super.onActivityResume();
  }

  @UniJSMethod
  public void pause(){
    player.pause();
  }

  @UniJSMethod
  public void play(String url){
    // The url is handed to the player as given, and the source is set before start on each call.
    player.setDataSource(url);
    player.start();
  }

  @UniJSMethod
  public void resume() {
    player.resume();
  }

  @UniJSMethod
  public void seekTo(long seek) {
    player.seekTo(seek);
  }

  @UniJSMethod
  public void snapshot() {
    // Returns without any page event when storage is not mounted or has fewer free megabytes than
    // PIC_MIN_MEM_SPACE.
    if (!SDCardUtil.isSDCardUseable()){
      return;
    }
    // 检测内存
    if (SDCardUtil.getSDCardRemainSize() < SDCardUtil.PIC_MIN_MEM_SPACE){
      // 内存不足
      return;
    }
    // Success and failure both stay silent to the page; exceptions only reach the stack trace.
    if (player != null){
      Bitmap bmp = player.snapShot();
      if (null != bmp) {
        try {
          // 获取保存路径
          Date time = new Date();
          // Images go into one folder per day, DCIM/Camera/tmzxiotqy/ followed by year, month and
          // day digits; the name is hour, minute, second and milliseconds, so a capture at
          // 14:05:09.123 is saved as 140509123.jpg.
          String path = Environment.getExternalStorageDirectory().getPath() + File.separator +
                  Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "tmzxiotqy" + File.separator +
                  String.format("%tY", time) + String.format("%tm", time) +
                  String.format("%td", time) + File.separator;
          String fileName = String.format("%tH", time) + String.format("%tM", time) + String.format("%tS", time) + String.format("%tL", time) + ".jpg";
          // 保存jpg格式
          String jpgPath = path + fileName;
          if(TextUtils.isEmpty(jpgPath)){
            bmp.recycle();
            return;
          }
          // 1.保存图片
          EZUtils.saveCapturePictrue(jpgPath, bmp);
          // 2.更新媒体库
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, jpgPath);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          } else {
            MediaStore.Images.Media.insertImage(getContext().getContentResolver(), jpgPath, fileName, null);
          }
          // 3.最后通知图库更新
          getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + jpgPath)));
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (bmp != null){
            bmp.recycle();
          }
        }
      }
    }
  }

  /**
   * Uses the same storage checks as snapshot, then records to DCIM/Camera/tmzxqy/ plus a dated
   * folder, with a name built from hour, minute, second and milliseconds and ending in .mp4; the
   * folder name differs from the snapshot folder.
   */
  @UniJSMethod
  public void startRecord(){
    if(!SDCardUtil.isSDCardUseable()){
      return;
    }
    // 检测内存
    if (SDCardUtil.getSDCardRemainSize() < SDCardUtil.PIC_MIN_MEM_SPACE){
      return;
    }

    if (player == null){
      return;
    }
    if (player != null){
      Date time = new Date();
      String path = Environment.getExternalStorageDirectory().getPath() + File.separator +
              Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "tmzxqy" + File.separator +
              String.format("%tY", time) + String.format("%tm", time) +
              String.format("%td", time) + File.separator +
              String.format("%tH", time) + String.format("%tM", time) +
              String.format("%tS", time) + String.format("%tL", time) + ".mp4";

      File file = new File(path);
      File parent = file.getParentFile();
      // The dated folder is created here before the player is asked to write into it.
      if (parent == null || !parent.exists() || parent.isFile()) {
        parent.mkdirs();
      }
      try {
        LVPlayerCode recordCode = player.startRecordingContent(path);
        // Only an exact LV_PLAYER_SUCCESS counts; any other code, or a thrown exception, fires
        // startRecordFail carrying the record_fail string, and recordFilePath keeps its earlier
        // value.
        if (recordCode.compareTo(LVPlayerCode.LV_PLAYER_SUCCESS) == 0){
          recordFilePath = path;
          fireEvent("startRecordSuccess");
        } else {
          startRecordFail(getContext().getString(R.string.record_fail));
        }
      } catch (Exception e) {
        e.printStackTrace();
        startRecordFail(getContext().getString(R.string.record_fail));
      }
    }
  }

  /**
   * The text reaches the page as detail.message on the startRecordFail event.
   */
  private void startRecordFail(String text) {
    Map<String,Object> detail = new HashMap<String,Object>();
    detail.put("message",text);
    Map<String,Object> param = new HashMap<String,Object>();
    param.put("detail",detail);
    fireEvent("startRecordFail",param);
  }

  @UniJSMethod
  public void stop(){
    player.stop();
  }

  @UniJSMethod
  public void stopRecord(){
    if (player == null) {
      return;
    }
    // The file is handed to the media scanner only when stopping succeeds; the page gets no event
    // either way.
    LVPlayerCode stopCode = player.stopRecordingContent();
    if (stopCode.compareTo(LVPlayerCode.LV_PLAYER_SUCCESS) == 0){
      Intent broadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      broadcast.setData(Uri.fromFile(new File(recordFilePath)));
      getContext().sendBroadcast(broadcast);
    }
  }

  private void onPlayerReady() {
    fireEvent("onPlayReady");
  }

}
