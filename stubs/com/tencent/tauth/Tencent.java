package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/**
 * Plain stand-in for the QQ SDK and app, which are not rebuilt here: logs each share request
 * with its parameters under the tag "Tencent".
 */
public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is never called, unlike the QQ SDK, which reports the result through it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder sb = new StringBuilder("shareToQQ app=" + mAppId);
        for (String key : new TreeSet<String>(params.keySet())) {
            sb.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("Tencent", sb.toString());
    }
}
