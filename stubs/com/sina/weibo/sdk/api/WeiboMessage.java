package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's single-object message (not served by any registry).
 */
public class WeiboMessage {

    public BaseMediaObject mediaObject;

    @Override
    public String toString() {
        return "[" + mediaObject + "]";
    }
}
