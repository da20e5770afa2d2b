package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's send request (not served by any registry): scene 0 is a chat,
 * 1 is Moments.
 */
public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
