/*
 * Checks the settings screen, the rules screen and friend management under Robolectric. The baichi
 * row is checked on screen through its checkbox, toast and new-marker. It is also checked in
 * effect through nextRoundType, which plays a fresh round and reads the stored result type. Friend
 * deletion is driven through the grid in delete mode, then through confirm dialogs that
 * TestSupport answers, counting grid rows after each answer.
 */
package com.rentevel.ydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevel.ydt.activity.FriendManagementActivity;
import com.rentevel.ydt.activity.RulesActivity;
import com.rentevel.ydt.activity.SettingsActivity;
import com.rentevel.ydt.logic.GameController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings, rules and friend management. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from TestSupport.reset, so the checked default and the visible marker
        // asserted first are not carried over from another test.
        TestSupport.reset();
    }

    /**
     * Plays 30 among 3 on its own bare activity and returns the result type: 0 with baichi on, 1
     * with it off. It calls reset before seating, yet the flipped option still shows up, so reset
     * leaves that flag in place.
     */
    private static int nextRoundType() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.reset();
        TestSupport.seat(3);
        GameController.getInstance().setTotalMoney(30);
        GameController.getInstance().playGame(context);
        return TestSupport.storedGame(shadowOf(context).getNextStartedActivity()).getResultType();
    }

    @Test
    public void theBaichiRowFlipsTheOptionForTheNextRoundAndClearsItsMarker() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox hasBaichi = (CheckBox) settings.findViewById(R.id.checkbox_has_baichi);
        // Defaults: the checkbox is checked and the img_new_1 marker is shown.
        assertTrue(hasBaichi.isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_new_1).getVisibility());

        // Each click on the row flips the checkbox, toasts the matching txt_no_baichi or
        // txt_has_baichi text and changes the next round's type.
        settings.findViewById(R.id.menu_has_baichi).performClick();
        assertEquals(false, hasBaichi.isChecked());
        assertEquals(settings.getString(R.string.txt_no_baichi), ShadowToast.getTextOfLatestToast());
        assertEquals(1, nextRoundType());

        settings.findViewById(R.id.menu_has_baichi).performClick();
        assertTrue(hasBaichi.isChecked());
        assertEquals(settings.getString(R.string.txt_has_baichi), ShadowToast.getTextOfLatestToast());
        assertEquals(0, nextRoundType());

        // After the row has been used, a newly built settings screen no longer shows the marker.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.img_new_1).getVisibility());
    }

    @Test
    public void theMenuOpensFriendsRulesAndFeedback() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The friend and rules rows start their activities; the feedback row writes to the
        // FeedbackAgent log, whose first entry must carry the prompt text.
        settings.findViewById(R.id.menu_manage_friend).performClick();
        assertEquals(FriendManagementActivity.class, TestSupport.nextStarted(settings));
        settings.findViewById(R.id.menu_rules).performClick();
        assertEquals(RulesActivity.class, TestSupport.nextStarted(settings));
        settings.findViewById(R.id.menu_user_feedback).performClick();
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").get(0).msg.contains("请留下您对冤大头的宝贵建议"));

        // The rules text contains the first section heading, and back finishes the screen.
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        assertTrue(((TextView) rules.findViewById(R.id.txt_rules)).getText().toString().contains("一、游戏角色"));
        rules.findViewById(R.id.btn_back).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void friendsAreCheckedInDeleteModeAndGoAfterConfirming() {
        // Three friends stored before the screen is built give three grid rows.
        TestSupport.storeFriend(1);
        TestSupport.storeFriend(2);
        TestSupport.storeFriend(3);
        FriendManagementActivity friends = Robolectric.buildActivity(FriendManagementActivity.class).setup().get();
        GridView grid = (GridView) friends.findViewById(R.id.view_friends);
        assertEquals(3, grid.getCount());

        // Delete mode shows the footer bar; the 100 ms idles let the grid lay out its children
        // before the clicks and redraw them after.
        friends.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.VISIBLE, friends.findViewById(R.id.footer_bar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One click checks row 0, and two clicks leave row 1 unchecked again, as the drawables
        // show; row 0 uses chkbox_1 and row 1 uses chkbox_2.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.checkbox_delete_friend);
        assertEquals(R.drawable.chkbox_1_checked, shadowOf(first.getDrawable()).getCreatedFromResId());
        ImageView second = (ImageView) grid.getChildAt(1).findViewById(R.id.checkbox_delete_friend);
        assertEquals(R.drawable.chkbox_2_unchecked, shadowOf(second.getDrawable()).getCreatedFromResId());

        // A negative answer keeps all 3 friends; confirming removes only the checked one, leaving
        // 2.
        friends.findViewById(R.id.btn_delete_checked).performClick();
        assertEquals(friends.getString(R.string.txt_confirm_delete_checked_friends), TestSupport.dialogMessage());
        TestSupport.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, grid.getCount());
        friends.findViewById(R.id.btn_delete_checked).performClick();
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, grid.getCount());

        // Delete-all confirmed empties the grid; a second click on the delete button leaves delete
        // mode and hides the footer.
        friends.findViewById(R.id.btn_delete_all).performClick();
        TestSupport.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, grid.getCount());

        friends.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.GONE, friends.findViewById(R.id.footer_bar).getVisibility());
    }
}
