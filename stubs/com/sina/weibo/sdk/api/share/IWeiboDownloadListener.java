package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's download offer callback (not served by any registry).
 */
public interface IWeiboDownloadListener {

    void onCancel();
}
