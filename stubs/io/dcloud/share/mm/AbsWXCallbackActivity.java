// Stand-in for the uni-app SDK's WeChat callback activity: it takes WeChat's callback intent when
// created and finishes. WeChat's share service itself is not rebuilt.
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
