package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message of text, image and web page (not served by any registry).
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    @Override
    public String toString() {
        return "[" + textObject + ", " + imageObject + ", " + mediaObject + "]";
    }
}
