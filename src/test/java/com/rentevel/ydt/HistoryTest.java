/*
 * Robolectric tests of the history screen. Each test starts from reset state, plays and stores
 * rounds through GameController, and then opens HistoryActivity. They check the count text, the
 * row contents, opening a game, the portraits per result type, and the delete mode with its footer
 * and confirmation dialogs.
 */
package com.rentevel.ydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevel.ydt.activity.HistoryActivity;
import com.rentevel.ydt.activity.ResultActivity;
import com.rentevel.ydt.logic.GameController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Game history: the list, its count, opening a game, deleting after confirming. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private HistoryActivity mHistory;

    @Before
    public void setUp() throws Exception {
        // Gives each test the reset state, so the count text reflects only the rounds this test
        // plays.
        TestSupport.reset();
    }

    /** Plays and stores a round; a total of at most the players gives result type 2. */
    private static long playRound(int total) throws Exception {
        // A plain activity is enough as the context: playGame starts the result screen from it,
        // and that started intent carries the game id.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.seat(3);
        GameController.getInstance().setTotalMoney(total);
        GameController.getInstance().playGame(context);
        // Leaves a few milliseconds between rounds, so back-to-back rounds are not recorded at the
        // same instant.
        Thread.sleep(5);
        // Empties the seated list, so the next playRound seats three players afresh instead of
        // adding to those already seated.
        GameController.getInstance().getFriendList().clear();
        // The stored game's id is read from the gameId extra of the intent that playGame started;
        // a missing extra gives 0.
        return shadowOf(context).getNextStartedActivity().getLongExtra("gameId", 0);
    }

    private void openHistory() {
        mHistory = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    private ListView list() {
        // Advances the main looper 600 ms, so work the screen posted within that time runs before
        // the ListView is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (ListView) mHistory.findViewById(R.id.list_history);
    }

    private String count() {
        return ((TextView) mHistory.findViewById(R.id.total_history)).getText().toString();
    }

    /**
     * Presses a delete button and answers the dialog it opens with the given AlertDialog button.
     */
    private void confirm(int deleteButton, int answer) {
        mHistory.findViewById(deleteButton).performClick();
        TestSupport.answerDialog(answer);
    }

    @Test
    public void historyListsCountsOpensAndDeletesACheckedGameAfterConfirming() throws Exception {
        long first = playRound(40);
        playRound(30);
        openHistory();
        // Two stored rounds make the count text read 2.
        assertEquals("您有2条AA记录", count());
        View row = list().getChildAt(0);
        assertEquals("40元", ((TextView) row.findViewById(R.id.txt_total_money)).getText().toString());
        // Dates show as year-month-day and a 24-hour time with seconds.
        assertTrue(((TextView) row.findViewById(R.id.txt_date)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Outside delete mode a row tap opens ResultActivity, and its gameId matches the round
        // played first.
        row.performClick();
        Intent open = shadowOf(mHistory).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first, open.getLongExtra("gameId", 0));

        // btn_delete turns on delete mode and shows the footer bar. In that mode a row tap checks
        // the row's box instead of opening the game.
        mHistory.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.VISIBLE, mHistory.findViewById(R.id.footer_bar).getVisibility());
        list().getChildAt(0).performClick();
        assertTrue(((CheckBox) list().getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        // A negative answer keeps both games. The positive answer below removes the checked 40
        // game, which leaves the 30 game and a count of 1.
        confirm(R.id.btn_delete_checked, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list().getCount());

        confirm(R.id.btn_delete_checked, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list().getCount());
        assertEquals("30元", ((TextView) list().getChildAt(0).findViewById(R.id.txt_total_money)).getText().toString());
        assertEquals("您有1条AA记录", count());
    }

    @Test
    public void aBaichiGameShowsTwoPortraitsAndOthersOne() throws Exception {
        playRound(40);
        // With three players seated, a total of 3 is at most the player count, so this round gets
        // result type 2.
        playRound(3);
        openHistory();
        ImageView second = (ImageView) list().getChildAt(0).findViewById(R.id.img_player_portrait2);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertTrue(second.getDrawable() != null);
        // The other row keeps its second portrait INVISIBLE, so the portrait still takes up its
        // space in the row layout.
        assertEquals(View.INVISIBLE, list().getChildAt(1).findViewById(R.id.img_player_portrait2).getVisibility());

        // A second press leaves delete mode, which hides the footer and the row checkboxes again.
        mHistory.findViewById(R.id.btn_delete).performClick();
        mHistory.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.GONE, mHistory.findViewById(R.id.footer_bar).getVisibility());
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void deleteAllEmptiesTheHistoryAfterConfirming() throws Exception {
        playRound(40);
        playRound(30);
        openHistory();
        mHistory.findViewById(R.id.btn_delete).performClick();
        // Confirming delete-all removes every game, so the list is empty and the count reads 0.
        confirm(R.id.btn_delete_all, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list().getCount());
        assertEquals("您有0条AA记录", count());
    }
}
