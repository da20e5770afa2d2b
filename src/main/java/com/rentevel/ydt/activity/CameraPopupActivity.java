/*
 * Shows a full-screen camera preview and turns each photo into a new local player. The TextureView
 * callbacks open the camera on the surface once it is available, close the camera when the surface
 * is destroyed, and rescale the preview when the size changes. Buttons take a picture, toggle the
 * flashlight, switch cameras and close the screen. A photo is rotated according to the camera
 * facing, cropped round, saved to a file named after a time-based id, and offered to
 * GameController. The user row is stored only if the player is accepted; otherwise a max-players
 * dialog shows.
 */
package com.rentevel.ydt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.rentevel.framework.common.ImageManager;
import com.rentevel.framework.common.Log;
import com.rentevel.ydt.R;
import com.rentevel.ydt.common.CameraManager;
import com.rentevel.ydt.common.CommonUtility;
import com.rentevel.ydt.logic.GameController;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.umeng.analytics.MobclickAgent;

public class CameraPopupActivity extends AbstractBaseActivity implements OnClickListener {

    private ImageView mCamera;
    private ImageView mFlashlight;
    private ImageView mCameraSwitch;
    private TextureView mCameraPreview;
    /**
     * Holds the value that CameraManager.setFlashlight returned, not the value that was requested.
     */
    private boolean isFlashlightOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Camera
        mCameraPreview = (TextureView) findViewById(R.id.texture_camera);

        mCameraPreview.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                updateTextureMatrix(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                CameraManager.closeCamera();
                // Returning true tells TextureView it may release the surface texture.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                // The camera opens only once a surface exists to receive the preview.
                CameraManager.openCamera(null, surface);

                updateTextureMatrix(width, height);
            }
        });

        mCamera = (ImageView) findViewById(R.id.btn_camera);
        mCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                takePicture();
            }
        });

        mFlashlight = (ImageView) findViewById(R.id.btn_flashlight);
        mFlashlight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The icon follows the value setFlashlight returns, not the toggled request.
                isFlashlightOn = CameraManager.setFlashlight(!isFlashlightOn);

                if (isFlashlightOn) {
                    mFlashlight.setImageResource(R.drawable.btn4_flashlight_on);
                } else {
                    mFlashlight.setImageResource(R.drawable.btn4_flashlight_off);
                }
            }
        });

        findViewById(R.id.btn_finish).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mCameraSwitch = (ImageView) findViewById(R.id.btn_switch);
        mCameraSwitch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                CameraManager.switchNextCamera();
            }
        });
    }

    private void takePicture() {
        MobclickAgent.onEvent(this, "L0003");
        CameraManager.takePicture(new ShutterCallback() {

            @Override
            public void onShutter() {
            }
        }, new PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // A null picture adds no player, but the preview is still restarted below.
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    Matrix mt = new Matrix();
                    // The back camera's image is rotated 90 degrees; any other camera's is rotated
                    // 270 degrees about the origin. The matrix is passed to the crop.
                    if (CameraManager.getCurrentCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        mt.setRotate(90);
                    } else {
                        mt.setRotate(270, 0, 0);
                    }

                    // Crops at size 200 with the matrix applied. The full-size decode is recycled
                    // right after, since only the crop is used.
                    Bitmap bitCrop = CommonUtility.getCroppedRoundBitmap(bitmap, 200, mt);
                    bitmap.recycle();

                    addFriend(bitCrop);

                    // The crop is recycled once addFriend has saved it to a file, so no reference
                    // to it may be kept past that call.
                    bitCrop.recycle();
                }

                try {
                    // Taking a picture stops the preview, so it is restarted here; a failure is
                    // logged, not raised.
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e("YDT", "", e);
                }
            }
        });
    }

    private void addFriend(Bitmap bitmap) {
        UserDataItem friend = new UserDataItem();
        // The id is the current time in milliseconds, and the image file is named from it; for
        // example, id 123 gives "123.jpg".
        friend.setUserId(System.currentTimeMillis());
        String filePath = friend.getUserId() + ".jpg";
        ImageManager.getInstantce().saveBitmapToFile(bitmap, filePath);
        friend.setPicUrl(filePath);
        // The row is created only if GameController accepts the player. Otherwise the saved file
        // remains and the max-people dialog shows.
        if (GameController.getInstance().addPlayer(friend)) {
            getUserDao().create(friend);
        } else {
            popCommonDialog1(R.string.txt_max_people, R.string.txt_max_people_reached);
        }

    }

    /**
     * Empty; each button has its own listener, set in onCreate.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The preview size is fixed at 480x640, not read from the camera. Example: a 1080x1920 surface
     * gives ratio 0.5625, below 0.75, so scaleX = 0.75/0.5625 = 1.33; the width grows to 1440 and
     * dx = -180 keeps it centred.
     */
    private void updateTextureMatrix(int surfaceWidth, int surfaceHeight) {
        // 预览尺寸
        int previewWidth = 480;
        int previewHeight = 640;

        // 计算 Surface 和 Preview 的宽高比
        float ratioSurface = (float) surfaceWidth / (float) surfaceHeight;
        float ratioPreview = (float) previewWidth / (float) previewHeight;

        // 计算 X 轴和 Y 轴的缩放比例
        float scaleX, scaleY;
        // On a wider surface scaleY is fixed at 640/480, about 1.33; on a narrower one the width
        // grows by the ratio of the two aspects.
        if (ratioSurface > ratioPreview) {
            scaleX = 1.0f;
            scaleY = (float) previewHeight / (float) previewWidth;
        } else {
            scaleX = ratioPreview / ratioSurface;
            scaleY = 1.0f;
        }

        // 计算预览图像的绘制宽高及其偏移坐标
        float scaledWidth = surfaceWidth * scaleX;
        float scaledHeight = surfaceHeight * scaleY;
        // Both scales are at least 1, so dx and dy are zero or negative and centre the enlarged
        // image.
        float dx = (surfaceWidth - scaledWidth) / 2;
        float dy = (surfaceHeight - scaledHeight) / 2;

        // 构造 Matrix
        Matrix matrix = new Matrix();
        // The scale is applied about the origin first and the translate afterwards; in the reverse
        // order the offset would be scaled too.
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(dx, dy);

        // 设置 Matrix 到 TextureView
        mCameraPreview.setTransform(matrix);
    }

}
