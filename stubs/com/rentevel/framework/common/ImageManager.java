package com.rentevel.framework.common;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the maker's framework image store (not served by any registry): saves bitmaps as
 * files under external storage and hands loading to Universal Image Loader, which the
 * application sets up.
 */
public class ImageManager {

    private static final ImageManager gInstance = new ImageManager();

    public static ImageManager getInstantce() {
        return gInstance;
    }

    private File getImageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "rentevel/images");
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap as a JPEG named name; the same bare name later loads it again.
     */
    public void saveBitmapToFile(Bitmap bitmap, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(getImageDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("ImageManager", "", e);
        }
    }

    /**
     * A url with a scheme is loaded as it is; a bare name means a file that saveBitmapToFile wrote.
     */
    public void loadImageToImageView(String url, ImageView imageView) {
        if (url != null && !url.contains("://")) {
            url = "file://" + new File(getImageDir(), url).getAbsolutePath();
        }
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
