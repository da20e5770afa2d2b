/*
 * Drives rounds through GameController and the countdown, result and history screens under
 * Robolectric, checking how a total is split among seated players and what the stored game holds.
 * Each round starts from TestSupport.reset, seats players, sets the total and calls playGame on a
 * bare activity. TestSupport.storedGame then reads the stored game back from the intent that
 * playGame started. The split tests repeat a round twenty times and check only rules that must
 * hold on every run: the sum, units of 5 or 1, a free seat 0 and descending order. Sound checks
 * read the application's private pool by reflection.
 */
package com.rentevel.ydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.rentevel.ydt.activity.AnimationPopupActivity;
import com.rentevel.ydt.activity.GameStartActivity;
import com.rentevel.ydt.activity.HistoryActivity;
import com.rentevel.ydt.activity.ResultActivity;
import com.rentevel.ydt.logic.GameController;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.rentevel.ydt.logic.data.UserDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** A round: the countdown, the split, the stored game and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {

    /**
     * Bare host activity; the intents it records as started show where playGame sends control.
     */
    private Activity mContext;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity starts from whatever
        // TestSupport.reset leaves and sees no state from an earlier test.
        TestSupport.reset();
        mContext = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads YdtApplication's private mSoundPool by reflection and asks its Robolectric shadow
     * whether the raw resource was played; renaming the field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static boolean played(int rawId) throws Exception {
        Field pool = YdtApplication.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(RuntimeEnvironment.getApplication())).wasResourcePlayed(rawId);
    }

    /** Plays a round of total among players seated players; returns the stored game. */
    private GameDataItem play(int players, int total) throws Exception {
        // Reset inside the helper because the loop tests call it twenty times, and each pass must
        // start from the same state rather than the last pass's seats.
        TestSupport.reset();
        TestSupport.seat(players);
        GameController.getInstance().setTotalMoney(total);
        GameController.getInstance().playGame(mContext);
        // Returns whatever storedGame reads from the started intent;
        // aTotalOfAtMostThePlayersIsPaidByOnePlayer expects null here for a total of 0.
        return TestSupport.storedGame(shadowOf(mContext).getNextStartedActivity());
    }

    /**
     * Totals every share so a test can check the split adds up to the pot; an empty list gives 0.
     */
    private static int sum(List<UserDataItem> users) {
        int sum = 0;
        for (UserDataItem user : users) {
            sum += user.getMoney();
        }
        return sum;
    }

    /**
     * Checks that shares never increase from index first onward: first is 1 when seat 0 eats free,
     * and 0 otherwise. A list shorter than first + 2 passes without any comparison.
     */
    private static void assertSortedFrom(int first, List<UserDataItem> users) {
        for (int i = first + 1; i < users.size(); i++) {
            assertTrue(users.get(i - 1).getMoney() >= users.get(i).getMoney());
        }
    }

    @Test
    public void playRunsTheCountdownAndOpensTheResultOfTheStoredGame() throws Exception {
        TestSupport.seat(3);
        GameStartActivity home = Robolectric.buildActivity(GameStartActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.input_money)).setText("23");
        home.findViewById(R.id.btn_play).performClick();
        // The play click starts the countdown, and its intent is fed back in to build the popup,
        // so the popup sees the same extras the home screen sent.
        Intent countdown = shadowOf(home).getNextStartedActivity();
        AnimationPopupActivity popup = Robolectric.buildActivity(AnimationPopupActivity.class, countdown)
                .setup().get();
        // After 2 s of main-looper time the second number's animation has begun; 4 s more ends the
        // countdown, which finishes the popup and plays the heart sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(popup.findViewById(R.id.img_num2).getAnimation().hasStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(popup.isFinishing());
        assertTrue(played(R.raw.heart));

        // The popup, not the home screen, starts the result screen.
        Intent result = shadowOf(popup).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        GameDataItem game = TestSupport.storedGame(result);
        // With 3 seats and 23, the result type is 0: seat 0 pays 0 and the other two seats cover
        // all 23.
        assertEquals(23, game.getMoney());
        assertEquals(0, game.getResultType());
        assertEquals(0, game.getUsers().get(0).getMoney());
        assertEquals(23, sum(game.getUsers()));

        // The top label shows seat 1's share with the 元 suffix and the baichi label shows 0元; the
        // list view holds 1 row for the 3 seats.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals(game.getUsers().get(1).getMoney() + "元",
                ((TextView) screen.findViewById(R.id.money_yuandatou)).getText().toString());
        assertEquals("0元", ((TextView) screen.findViewById(R.id.money_baichi)).getText().toString());
        assertEquals("本次消费总共23元", ((TextView) screen.findViewById(R.id.total_money)).getText().toString());
        assertEquals(1, ((AdapterView<?>) screen.findViewById(R.id.view_result_players)).getCount());
        assertTrue(played(R.raw.result));
    }

    @Test
    public void leavingTheCountdownStartsNoGameAndComingBackRunsItOnce() throws Exception {
        TestSupport.seat(3);
        GameController.getInstance().setTotalMoney(23);
        ActivityController<AnimationPopupActivity> countdown = Robolectric.buildActivity(AnimationPopupActivity.class)
                .setup();
        // At 1700 ms the countdown is partway through; pausing and stopping it then must keep any
        // pending timer from starting a game, even after 6 s more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        countdown.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(countdown.get()).getNextStartedActivity());

        // Restarting runs the countdown again; after 8 s exactly one result screen is started,
        // since a second getNextStartedActivity returns null.
        countdown.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(ResultActivity.class, TestSupport.nextStarted(countdown.get()));
        assertNull(shadowOf(countdown.get()).getNextStartedActivity());
    }

    @Test
    public void withBaichiOneEatsFreeAndTheOthersPayInUnitsOf5WithTheRemainderOnTop() throws Exception {
        for (int i = 0; i < 20; i++) {
            // For 63 among 5: seat 0 pays 0, and seats 2 to 4 each pay a multiple of 5 that is at
            // least 5. Seat 1 takes the rest, and its share mod 5 is 63 mod 5 = 3.
            List<UserDataItem> users = play(5, 63).getUsers();
            assertEquals(0, users.get(0).getMoney());
            assertEquals(63, sum(users));
            assertEquals(3, users.get(1).getMoney() % 5);
            for (int j = 2; j < users.size(); j++) {
                assertEquals(0, users.get(j).getMoney() % 5);
                assertTrue(users.get(j).getMoney() >= 5);
            }
            assertSortedFrom(1, users);
        }
    }

    @Test
    public void aPotOfAtMost5APlayerIsSharedInUnitsOf1() throws Exception {
        for (int i = 0; i < 20; i++) {
            // 14 among 4 comes to at most 5 a head, so shares go in units of 1 and the last seat
            // still pays at least 1.
            GameDataItem game = play(4, 14);
            assertEquals(0, game.getResultType());
            assertEquals(14, sum(game.getUsers()));
            assertTrue(game.getUsers().get(3).getMoney() >= 1);
            assertSortedFrom(1, game.getUsers());
        }
    }

    @Test
    public void withBaichiOffEveryonePaysAndTheTopPayerComesFirst() throws Exception {
        // commit writes the flag synchronously, so playGame reads hasBaichi as false. The result
        // type becomes 1 and no seat eats free, so ordering is checked from seat 0.
        mContext.getSharedPreferences("yuandatou", 0).edit().putBoolean("hasBaichi", false).commit();
        for (int i = 0; i < 20; i++) {
            GameDataItem game = play(3, 100);
            assertEquals(1, game.getResultType());
            assertEquals(100, sum(game.getUsers()));
            assertTrue(game.getUsers().get(2).getMoney() >= 5);
            assertSortedFrom(0, game.getUsers());
        }
    }

    @Test
    public void aTotalOfAtMostThePlayersIsPaidByOnePlayer() throws Exception {
        // A total of 3 among 3 players gives result type 2: seat 0 pays all 3 and the other two
        // pay 0. One player with 50 is also type 2, and a total of 0 stores no game at all.
        GameDataItem game = play(3, 3);
        assertEquals(2, game.getResultType());
        assertEquals(3, game.getUsers().get(0).getMoney());
        assertEquals(0, game.getUsers().get(1).getMoney() + game.getUsers().get(2).getMoney());

        assertEquals(2, play(1, 50).getResultType());
        assertNull(play(2, 0));
    }

    @Test
    public void aGameWithoutBaichiHidesItsPanelAndTheButtonsLeadOn() throws Exception {
        // With the flag off, 30 among 3 gives a result screen whose baichi panel is GONE and whose
        // list holds 2 rows.
        mContext.getSharedPreferences("yuandatou", 0).edit().putBoolean("hasBaichi", false).commit();
        GameController.getInstance().setTotalMoney(30);
        TestSupport.seat(3);
        GameController.getInstance().playGame(mContext);
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(mContext).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.baichi_panel).getVisibility());
        assertEquals(2, ((AdapterView<?>) screen.findViewById(R.id.view_result_players)).getCount());

        // The history button starts HistoryActivity, and back finishes the result screen itself.
        screen.findViewById(R.id.btn_big_history).performClick();
        assertEquals(HistoryActivity.class, TestSupport.nextStarted(screen));
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAGameIdTheResultScreenToastsAndBindsNothing() {
        // Built without an intent, the screen toasts the invalid-id message and leaves the total
        // label empty instead of binding a game.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertEquals("Invalid game id!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.total_money)).getText().toString());
    }
}
