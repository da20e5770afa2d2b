package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's message (not served by any registry).
 */
public class WXMediaMessage {

    /** What a message carries: an image or a web page. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
    public String title;
    public String description;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
