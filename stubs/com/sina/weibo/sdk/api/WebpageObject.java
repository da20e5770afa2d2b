package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK's web page object (not served by any registry).
 */
public class WebpageObject extends BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    private Bitmap mThumb;

    public void setThumbImage(Bitmap thumb) {
        mThumb = thumb;
    }

    @Override
    public String toString() {
        return "webpage " + actionUrl + " thumb " + mThumb.getWidth() + "x" + mThumb.getHeight();
    }
}
