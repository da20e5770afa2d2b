package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Plain stand-in for the Weibo SDK and app, which are not rebuilt here. The API it makes asks the
 * PackageManager for the Weibo app ("com.sina.weibo"): its version code is the API level it
 * supports, and 0 supports none. Requests are logged under the tag "WeiboShareAPI".
 */
public class WeiboShareSDK {

    private static final String TAG = "WeiboShareAPI";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {

            @Override
            public boolean registerApp() {
                Log.i(TAG, "registerApp " + appKey);
                return isWeiboAppInstalled();
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return getWeiboAppSupportAPI() >= 0;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return getWeiboAppSupportAPI() > 0;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return -1;
                }
            }

            @Override
            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
                Log.i(TAG, "Weibo app not installed: download offered");
            }

            @Override
            public boolean sendRequest(SendMessageToWeiboRequest request) {
                Log.i(TAG, "sendRequest single transaction=" + request.transaction + " " + request.message);
                return true;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                Log.i(TAG, "sendRequest multi transaction=" + request.transaction + " " + request.multiMessage);
                return true;
            }
        };
    }
}
