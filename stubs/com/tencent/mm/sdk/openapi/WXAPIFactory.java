package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Plain stand-in for the WeChat SDK and app, which are not rebuilt here: the API it makes logs
 * what would reach WeChat under the tag "WXAPI" and reports each request as sent.
 */
public class WXAPIFactory {

    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.i(TAG, "sendReq scene=" + req.scene + " transaction=" + req.transaction + " "
                        + req.message.mediaObject + " title=" + req.message.title + " thumb="
                        + (req.message.thumbData == null ? 0 : req.message.thumbData.length) + " bytes");
                // Always true, unlike the WeChat SDK, which returns false when sending fails.
                return true;
            }
        };
    }
}
