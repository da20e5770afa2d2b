package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK's image object (not served by any registry).
 */
public class ImageObject extends BaseMediaObject {

    private Bitmap mImage;

    public void setImageObject(Bitmap image) {
        mImage = image;
    }

    @Override
    public String toString() {
        return "image " + mImage.getWidth() + "x" + mImage.getHeight();
    }
}
