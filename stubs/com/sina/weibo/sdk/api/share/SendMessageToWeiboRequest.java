package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo SDK's single-message request (not served by any registry).
 */
public class SendMessageToWeiboRequest {

    public String transaction;
    public WeiboMessage message;
}
