package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's share API (not served by any registry).
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);

    boolean sendRequest(SendMessageToWeiboRequest request);

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
