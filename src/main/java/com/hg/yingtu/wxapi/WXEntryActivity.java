/*
 * Inherits all of its behavior from AbsWXCallbackActivity and declares nothing of its own.
 */
package com.hg.yingtu.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
