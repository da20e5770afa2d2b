package com.rentevel.ydt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.rentevel.ydt.activity.AbstractBaseActivity;
import com.rentevel.ydt.common.DatabaseHelper;
import com.rentevel.ydt.logic.GameController;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Test helpers. Robolectric makes a new application and database for every test while static
 * singletons live on, so each test starts from an empty table and forgets the cached DAOs.
 */
public final class TestSupport {

    /**
     * Nulls the four static DAO and query fields so they are rebuilt on the new database; a
     * renamed field throws NoSuchFieldException.
     */
    public static void reset() throws Exception {
        GameController.getInstance().getFriendList().clear();
        GameController.getInstance().setTotalMoney(0);
        for (String name : new String[] {"gUserDao", "gGameDao", "gUserGameDao", "gUsersForGameQuery"}) {
            Field f = AbstractBaseActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs what GameController posted on its own thread, then the main looper. */
    public static void settle() throws Exception {
        // The controller's handler thread is idled first, so whatever it posts to the main looper
        // runs in the second step.
        Field f = GameController.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        shadowOf(((Handler) f.get(GameController.getInstance())).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A friend stored in the database, as the camera stores one. */
    public static UserDataItem storeFriend(long userId) {
        UserDataItem friend = new UserDataItem();
        friend.setUserId(userId);
        friend.setPicUrl(userId + ".jpg");
        DatabaseHelper.getInstance().getRuntimeExceptionDao(UserDataItem.class).create(friend);
        return friend;
    }

    /** Seats count new players straight through GameController. */
    public static void seat(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            UserDataItem player = new UserDataItem();
            // Ids are 1000 plus the current friend count, so the first one after reset() is 1000.
            player.setUserId(1000 + GameController.getInstance().getFriendList().size());
            GameController.getInstance().addPlayer(player);
        }
        settle();
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        // Idles first so a dialog that was posted but not yet shown is found; a dismissed one
        // gives null.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The stored game that a started result screen names, or null. */
    public static GameDataItem storedGame(Intent result) {
        RuntimeExceptionDao<GameDataItem, Long> games = DatabaseHelper.getInstance()
                .getRuntimeExceptionDao(GameDataItem.class);
        // A missing gameId extra looks up id 0.
        return result == null ? null : games.queryForId(result.getLongExtra("gameId", 0));
    }

    /** Presses a button of the dialog on screen and lets what it starts run. */
    public static void answerDialog(int which) {
        // Called for its idling, so the dialog is showing before its button is looked up.
        dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Advances the paused clock 600 ms so delayed posts in that span run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The class of the activity that activity started next, or null. */
    public static Class<?> nextStarted(Activity activity) throws Exception {
        // Robolectric removes the intent it returns, so each call gives the next one.
        return classOf(shadowOf(activity).getNextStartedActivity());
    }

    public static Class<?> classOf(Intent intent) throws Exception {
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }
}
