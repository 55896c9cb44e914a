/*
 * Holds stateless helpers: dp and px conversion by display density, the size of a centred play
 * view, formatting of a Calendar as a time, and parsing of a result string made of key=value pairs
 * that starts with [Success].
 */
package com.lordavio.yingtu.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    /**
     * Adding 0.5 before truncating rounds to the nearest value; 300 px at density 3.0 gives 100
     * dp.
     */
    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5F);
    }
    /**
     *
     * @param percent 相对高宽比
     * @param status 播放状态
     * @param capacityX 设备抓图宽
     * @param capacityY 设备抓图高
     * @param screenWidth 竖屏屏幕宽度
     * @param screenHeight 横屏屏幕宽度
     */
    public static RelativeLayout.LayoutParams getPlayViewLp(double percent, int status, int capacityX, int capacityY, int screenWidth, int screenHeight) {
        // 计算窗口的宽高
        int playViewWidth = capacityX;
        int playViewHeight = capacityY;
        // 横竖比
        double screenRatio = (double) screenWidth / screenHeight;
        // 机型提供的高宽比
        float ratio = capacityX == 0 ? 0 : (float) capacityY / capacityX;
        // With no percent, the capture size is fitted to 16:9 (0.5625), and only the side that
        // changes is rounded down to an even number; for 1001x800 the ratio is about 0.8, so the
        // height becomes 1001*0.5625 = 563.06, which becomes 562, and the width stays 1001.
        if (percent == 0){
            // 与16:9比较
            if (ratio <= 0.5625f){
                playViewWidth = (int) (capacityY / 0.5625f) / 2 * 2;
            } else {
                playViewHeight = (int) (capacityX * 0.5625f) / 2 * 2;
            }
        } else if (status == 1) {
            playViewHeight = Math.min((int) (capacityX * percent), capacityX);
        } else if (screenRatio <= percent) {
            playViewWidth = (int) (screenWidth / percent);
            playViewHeight = screenWidth;
        } else {
            playViewHeight = screenWidth;
            playViewWidth = screenHeight;
        }
        RelativeLayout.LayoutParams playViewLp = new RelativeLayout.LayoutParams(playViewWidth, playViewHeight);
        playViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return playViewLp;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }
    /**
     * 获取OSD时间
     * 获取本地时间格式HH:mm:ss
     */
    public static String OSD2Time(Calendar calendar) {
        // A new formatter is made on each call and uses the device's default time zone.
        SimpleDateFormat formatter = new   SimpleDateFormat("HH:mm:ss");
        return formatter.format(calendar.getTimeInMillis());
    }
    /**
     * Parses only when data begins with [Success]; the rest is split on semicolons, then on =, and
     * trimmed pairs with exactly one = are kept, so " a=1; b = 2;c" gives a=1 and b=2. Missing or
     * non-matching data gives an empty map.
     */
    public static Map<String,String> getJsonResult(JSONObject result){
        String dataStr = result.getString("data");
        Map<String,String> resultMap = new HashMap<>();
        if(null != dataStr && dataStr.length() > 0 && dataStr.startsWith("[Success]")){
            int start = dataStr.indexOf("[Success]") + "[Success]".length();
            String key2ValueStr = dataStr.substring(start);
            String[] key2Value = key2ValueStr.split(";");
            for(int i=0;i<key2Value.length;i++){
                String[] values = key2Value[i].split("=");
                if(values.length==2){
                    resultMap.put(values[0].trim(), values[1].trim());
                }
            }
        }
       return resultMap;
    }

}
