package com.rentevel.ydt.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ScrollView;

import com.rentevel.framework.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for portraits and shared screenshots, and transaction ids for share requests.
 */
public class CommonUtility {

    /**
     * The picture turned by the matrix, cut to its centred square, scaled to size x size and
     * masked to a circle. The source bitmap is left as it is.
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bitmap, int size, Matrix matrix) {
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int side = Math.min(turned.getWidth(), turned.getHeight());
        // The offsets centre the square. For example, a 640x480 picture gives side 480, an x
        // offset of 80 and a y offset of 0.
        Bitmap square = Bitmap.createBitmap(turned, (turned.getWidth() - side) / 2,
                (turned.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);

        // ARGB_8888 keeps an alpha channel, so the corners outside the circle can stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // An opaque circle is drawn first. SRC_IN then keeps only the picture pixels that fall
        // inside it.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, 0, 0, paint);
        return output;
    }

    /**
     * A bitmap of the whole scrolled content, not only the part on screen.
     */
    public static Bitmap takeSnapshot(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // Children's heights are summed so the bitmap covers the full content rather than the
            // visible height.
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        scrollView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG file at path; a failure is logged.
     */
    public static void savePic(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("YDT", "", e);
        }
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bitmap is recycled only after compressing, because a recycled bitmap can no longer
        // be read.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static String buildTransaction(String type) {
        // The result is the type followed by the current milliseconds. Two calls in the same
        // millisecond give the same id.
        return type + System.currentTimeMillis();
    }
}
