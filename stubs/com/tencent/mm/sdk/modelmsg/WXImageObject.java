package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's image object (not served by any registry).
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    private String mImagePath;

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    @Override
    public String toString() {
        return "image " + mImagePath;
    }
}
