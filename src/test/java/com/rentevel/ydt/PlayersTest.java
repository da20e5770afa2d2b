/*
 * Robolectric tests of the home screen GameStartActivity and its player flows, run with native
 * graphics so bitmaps hold real pixels. Each test resets shared state through TestSupport and
 * builds a fresh home screen. It then drives the screen with clicks, typed money, accelerometer
 * events and a shadowed camera. The checks cover the started activities, dialog messages,
 * GameController's seated list, the player grid and the prompt text. JpegCamera makes takePicture
 * deliver a real JPEG, and openCamera registers a back and a front camera before
 * CameraManager.init picks one.
 */
package com.rentevel.ydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevel.ydt.activity.AddPlayerPopupActivity;
import com.rentevel.ydt.activity.AnimationPopupActivity;
import com.rentevel.ydt.activity.CameraPopupActivity;
import com.rentevel.ydt.activity.GameStartActivity;
import com.rentevel.ydt.activity.HistoryActivity;
import com.rentevel.ydt.activity.SettingsActivity;
import com.rentevel.ydt.common.CameraManager;
import com.rentevel.ydt.common.DatabaseHelper;
import com.rentevel.ydt.logic.GameController;
import com.rentevel.ydt.logic.data.UserDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The home screen and its players: play checks, shake, the grid, friends and the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayersTest.JpegCamera.class)
public class PlayersTest {

    /** A camera that hands the picture callback a real 40x30 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera object this shadow belongs to, passed back to the callback as the real method
         * does.
         */
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // A solid red 40x30 picture, wider than it is tall, so the portrait must come from a
            // crop of its centre.
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the jpeg callback runs, at once on the calling thread; the shutter and raw
            // callbacks are ignored.
            jpeg.onPictureTaken(out.toByteArray(), mCamera);
        }
    }

    private GameStartActivity mHome;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        mHome = Robolectric.buildActivity(GameStartActivity.class).setup().get();
    }

    private String prompt() {
        return ((TextView) mHome.findViewById(R.id.prompt)).getText().toString();
    }

    private View cell(int position) {
        // Advances the main looper 100 ms so grid updates posted by the screen are applied before
        // a cell is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ViewGroup) mHome.findViewById(R.id.view_players)).getChildAt(position);
    }

    private void play(String money) {
        ((EditText) mHome.findViewById(R.id.input_money)).setText(money);
        mHome.findViewById(R.id.btn_play).performClick();
    }

    @Test
    public void playChecksEachWrongInputThenStartsTheCountdown() throws Exception {
        // With nobody seated, play opens AddPlayerPopupActivity before any check on the money.
        play("23");
        assertEquals(AddPlayerPopupActivity.class, TestSupport.nextStarted(mHome));

        TestSupport.seat(1);
        play("0");
        // With one player seated, a total of 0 is rejected with the cost error, then 23 is
        // rejected because only one player is seated.
        assertEquals(mHome.getString(R.string.txt_total_cost_error), TestSupport.dialogMessage());
        play("23");
        assertEquals(mHome.getString(R.string.txt_only_1_players), TestSupport.dialogMessage());

        // A second seat gives two players, enough to start the countdown, and the 23 is kept as
        // GameController's total.
        TestSupport.seat(1);
        play("23");
        assertEquals(AnimationPopupActivity.class, TestSupport.nextStarted(mHome));
        assertEquals(23, GameController.getInstance().getTotalMoney());
    }

    @Test
    public void twoStrongShakesWithin800msPressPlayAndVibrate() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        float[] strong = {0, 18, 0};
        // If 16 counted as a strong shake, these two back-to-back readings would already press
        // play; the null check below shows they do not.
        mHome.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 16, 0}).build());
        mHome.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 16, 0}).build());
        mHome.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, strong).build());
        // 900 ms is past the 800 ms window, so the strong reading after it starts a new pair
        // instead of completing one.
        Thread.sleep(900);
        mHome.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, strong).build());
        assertNull(TestSupport.nextStarted(mHome));

        // This reading comes right after the previous strong one, well inside 800 ms, so it
        // presses play. With nobody seated that opens the add-player popup, and the phone vibrates
        // for 500 ms.
        mHome.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, strong).build());
        assertEquals(AddPlayerPopupActivity.class, TestSupport.nextStarted(mHome));
        assertEquals(500, shadowOf((Vibrator) mHome.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void moneyFieldClearsALoneZeroAndKeepsThePromptForNoPlayers() {
        EditText money = (EditText) mHome.findViewById(R.id.input_money);
        // Focusing the field clears a lone 0, and leaving it empty puts the 0 back. With no
        // players the prompt stays prompt_1.
        money.requestFocus();
        assertEquals("", money.getText().toString());
        money.clearFocus();
        assertEquals("0", money.getText().toString());
        assertEquals(mHome.getString(R.string.txt_prompt_1), prompt());

        money.setText("15");
        // The clear button sets the field back to 0, not to empty.
        mHome.findViewById(R.id.btn_clear_input).performClick();
        assertEquals("0", money.getText().toString());
    }

    @Test
    public void addingStoredFriendsSeatsThemAndTheGridAndPromptFollow() throws Exception {
        // Both friends are only stored, not seated, so cell 0 is the empty cell, and its tap opens
        // the popup.
        TestSupport.storeFriend(1);
        TestSupport.storeFriend(2);
        cell(0).performClick();
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(AddPlayerPopupActivity.class, TestSupport.classOf(intent));
        // The popup is built from the captured intent, as the system would start it.
        AddPlayerPopupActivity popup = Robolectric.buildActivity(AddPlayerPopupActivity.class, intent).setup().get();
        ViewGroup friends = (ViewGroup) popup.findViewById(R.id.list_friends);
        assertEquals(2, friends.getChildCount());

        // A tap seats that friend and removes the row. Row 1 holds friend 2, so 2 is seated before
        // 1, and the list shrinks from 2 rows to 0.
        friends.getChildAt(1).performClick();
        assertEquals(1, friends.getChildCount());
        friends.getChildAt(0).performClick();
        assertEquals(0, friends.getChildCount());
        List<UserDataItem> seated = GameController.getInstance().getFriendList();
        assertEquals(2, seated.get(0).getUserId());
        assertEquals(1, seated.get(1).getUserId());

        // Seated cells show a delete button, while cell 2, the empty cell after the two players,
        // keeps it INVISIBLE.
        TestSupport.settle();
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.btn_delete_player).getVisibility());
        assertEquals(View.INVISIBLE, cell(2).findViewById(R.id.btn_delete_player).getVisibility());
        assertEquals(mHome.getString(R.string.txt_prompt_3), prompt());

        popup.findViewById(R.id.btn_cancel).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aTenthPlayerIsRefused() throws Exception {
        // Nine seated is the limit: a tenth is refused with max_people_reached, the friend's row
        // stays, and nine remain seated.
        TestSupport.seat(9);
        TestSupport.storeFriend(1);
        AddPlayerPopupActivity popup = Robolectric.buildActivity(AddPlayerPopupActivity.class).setup().get();
        ViewGroup friends = (ViewGroup) popup.findViewById(R.id.list_friends);
        friends.getChildAt(0).performClick();
        assertEquals(popup.getString(R.string.txt_max_people_reached), TestSupport.dialogMessage());
        assertEquals(1, friends.getChildCount());
        assertEquals(9, GameController.getInstance().getFriendList().size());

        // The camera item still works at the limit: it opens the camera popup and closes this one.
        popup.findViewById(R.id.item_camera).performClick();
        assertEquals(CameraPopupActivity.class, TestSupport.nextStarted(popup));
        assertTrue(popup.isFinishing());
    }

    /**
     * Camera 0 is registered as back and camera 1 as front, so CameraManager.init picks 0. The
     * texture listener is then called by hand with a 320x470 surface, since no real surface
     * appears in the test, and that opens the preview.
     */
    private CameraPopupActivity openCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        CameraManager.init();
        CameraPopupActivity camera = Robolectric.buildActivity(CameraPopupActivity.class).setup().get();
        TextureView texture = (TextureView) camera.findViewById(R.id.texture_camera);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        return camera;
    }

    @Test
    public void photographingAPlayerSeatsAndStoresThemWithARoundPortrait() throws Exception {
        CameraPopupActivity camera = openCamera();
        // The shutter button takes JpegCamera's red picture and seats one player, with picUrl set
        // to the id plus ".jpg". The player is also stored as a user row, and a portrait file is
        // written under rentevel/images on external storage.
        camera.findViewById(R.id.btn_camera).performClick();

        List<UserDataItem> seated = GameController.getInstance().getFriendList();
        assertEquals(1, seated.size());
        UserDataItem player = seated.get(0);
        assertEquals(player.getUserId() + ".jpg", player.getPicUrl());
        assertEquals(player.getUserId(), DatabaseHelper.getInstance()
                .getRuntimeExceptionDao(UserDataItem.class).queryForAll().get(0).getUserId());
        Bitmap portrait = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
                "rentevel/images/" + player.getPicUrl()).getPath());
        assertEquals(200, portrait.getWidth());
        assertEquals(200, portrait.getHeight());
        // The centre pixel keeps the red of the photo. Pixel (2,2) is about 138 px from the centre
        // (100,100), outside the 100 px circle, so it has no red.
        assertTrue(Color.red(portrait.getPixel(100, 100)) > 200);
        assertTrue(Color.red(portrait.getPixel(2, 2)) < 50);
    }

    @Test
    public void thePreviewKeepsItsAspectOnATallSurface() throws Exception {
        // The expected x scale is 470/320 × 480/640 = 1.46875 × 0.75 = 1.1015625, with a y scale
        // of 1, so only x is stretched on the tall surface.
        float[] values = new float[9];
        ((TextureView) openCamera().findViewById(R.id.texture_camera)).getTransform(null).getValues(values);
        assertEquals(470f / 320f * 480f / 640f, values[Matrix.MSCALE_X], 1e-4f);
        assertEquals(1f, values[Matrix.MSCALE_Y], 1e-4f);
    }

    @Test
    public void aNewControllerSeatsAPlayerAtOnce() throws Exception {
        // Clears GameController's private singleton by reflection, so getInstance builds a new
        // controller whose first addPlayer must succeed.
        Field instance = GameController.class.getDeclaredField("gInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(GameController.getInstance().addPlayer(new UserDataItem()));
    }

    @Test
    public void photographingWithNineSeatedStoresNothing() throws Exception {
        // With nine seated the photo is refused with max_people_reached, and no user row is
        // stored.
        TestSupport.seat(9);
        CameraPopupActivity camera = openCamera();
        camera.findViewById(R.id.btn_camera).performClick();
        assertEquals(camera.getString(R.string.txt_max_people_reached), TestSupport.dialogMessage());
        assertEquals(0, DatabaseHelper.getInstance().getRuntimeExceptionDao(UserDataItem.class).countOf());
    }

    @Test
    public void theFlashFollowsTheTorchStateSwitchMovesOnAndThePreviewClosesWithItsSurface() throws Exception {
        CameraPopupActivity camera = openCamera();
        ImageView flash = (ImageView) camera.findViewById(R.id.btn_flashlight);
        // openCamera leaves the registered back camera as the current one.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraManager.getCurrentCameraFacing());
        // Before any flash mode is supported the click leaves the torch off, so the icon shows
        // off.
        flash.performClick();
        assertEquals(R.drawable.btn4_flashlight_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // Reads CameraManager's open camera by reflection and adds off and torch to its supported
        // flash modes; after that each click toggles the torch and its icon.
        Field open = CameraManager.class.getDeclaredField("gCamera");
        open.setAccessible(true);
        Camera.Parameters params = ((Camera) open.get(null)).getParameters();
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        ((Camera) open.get(null)).setParameters(params);
        flash.performClick();
        assertEquals(R.drawable.btn4_flashlight_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.btn4_flashlight_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Switching moves from camera 0 to camera 1, the front one, and reopens the preview on the
        // same texture.
        camera.findViewById(R.id.btn_switch).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraManager.getCurrentCameraFacing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ((TextureView) camera.findViewById(R.id.texture_camera)).getSurfaceTextureListener()
                .onSurfaceTextureDestroyed(new SurfaceTexture(0));
        assertNull(open.get(null));
    }

    @Test
    public void removingAPlayerEmptiesTheLastCellAndThePromptFollows() throws Exception {
        // Removing cell 0's player moves the second into its place. With one seated, cell 1 is the
        // empty cell and hides its delete button; removing the last player returns the prompt to
        // prompt_1.
        TestSupport.seat(2);
        UserDataItem second = GameController.getInstance().getFriendList().get(1);
        cell(0).findViewById(R.id.btn_delete_player).performClick();
        assertEquals(1, GameController.getInstance().getFriendList().size());
        assertEquals(second, GameController.getInstance().getFriendList().get(0));
        TestSupport.settle();
        assertEquals(View.INVISIBLE, cell(1).findViewById(R.id.btn_delete_player).getVisibility());
        assertEquals(mHome.getString(R.string.txt_prompt_3), prompt());

        cell(0).findViewById(R.id.btn_delete_player).performClick();
        TestSupport.settle();
        assertEquals(mHome.getString(R.string.txt_prompt_1), prompt());
    }

    @Test
    public void historyAndSettingsOpenTheirScreensAndSettingsHidesTheDotForGood() throws Exception {
        // The dot starts visible. Opening settings hides it, and a newly built home screen keeps
        // it hidden, so the hiding outlives the activity.
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.img_dot).getVisibility());
        mHome.findViewById(R.id.btn_history).performClick();
        assertEquals(HistoryActivity.class, TestSupport.nextStarted(mHome));
        mHome.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class, TestSupport.nextStarted(mHome));
        assertEquals(View.GONE, mHome.findViewById(R.id.img_dot).getVisibility());

        GameStartActivity again = Robolectric.buildActivity(GameStartActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.img_dot).isShown());
    }
}
