/*
 * Shares a result screen and the settings screen through SharingPopupActivity. It checks what each
 * target was asked to send by reading the last message logged under the WXAPI, Tencent and
 * WeiboShareAPI tags. The share helper clicks a control, builds the picker from the started intent
 * and clicks a target. It then hands the picker's result code back to the screen. Weibo behaviour
 * follows the version code of a package installed through the package manager shadow, and
 * snapshots are counted as files in SDcardUtility's root directory.
 */
package com.rentevel.ydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.rentevel.ydt.activity.ResultActivity;
import com.rentevel.ydt.activity.SettingsActivity;
import com.rentevel.ydt.activity.SharingPopupActivity;
import com.rentevel.ydt.common.SDcardUtility;
import com.rentevel.ydt.logic.GameController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Sharing a result and the app through the share picker to the WeChat, QQ and Weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Screen that shares start from: a result screen built by openResult, or a settings screen.
     */
    private Activity mScreen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Logs are cleared so that lastLog sees only this test's messages.
        ShadowLog.clear();
    }

    /**
     * Plays 40 among 3 and builds the result screen from the intent playGame started.
     */
    private void openResult() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.seat(3);
        GameController.getInstance().setTotalMoney(40);
        GameController.getInstance().playGame(home);
        mScreen = Robolectric.buildActivity(ResultActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    /** Opens the picker from the screen's share control and picks the target button. */
    private void share(int shareControl, int target) {
        mScreen.findViewById(shareControl).performClick();
        Intent picker = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(SharingPopupActivity.class.getName(), picker.getComponent().getClassName());
        SharingPopupActivity popup = Robolectric.buildActivity(SharingPopupActivity.class, picker).setup().get();
        popup.findViewById(target).performClick();
        assertTrue(popup.isFinishing());
        // Delivers the picker's result code, with no data, to the screen as the result for the
        // picker intent.
        shadowOf(mScreen).receiveResult(picker, shadowOf(popup).getResultCode(), null);
    }

    /**
     * Latest message for the tag, or null when none was logged, so tests compare only the newest
     * send.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Registers a package under the Weibo name with the given version code; later tests install
     * again under the same name and rely on the new version code taking effect.
     */
    private void installWeibo(int versionCode) {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.versionCode = versionCode;
        shadowOf(mScreen.getPackageManager()).installPackage(weibo);
    }

    @Test
    public void aResultIsSnapshotOnceAndSentToEachApp() throws Exception {
        openResult();
        // Cancelling sends nothing under WXAPI, yet exactly one png already exists in the root
        // directory.
        share(R.id.btn_share, R.id.btn_cancel);
        assertNull(lastLog("WXAPI"));
        File[] shots = new File(SDcardUtility.getRootDir()).listFiles();
        assertEquals(1, shots.length);
        String path = shots[0].getPath();
        assertTrue(path.endsWith(".png"));

        // Both share controls reuse that one file: WXAPI sends it with scene 0 or 1 for the two
        // targets and Tencent with req_type 5, and the directory still holds a single file
        // afterwards.
        share(R.id.btn_big_share, R.id.btn_share_mm);
        assertTrue(lastLog("WXAPI").matches("sendReq scene=0 transaction=img\\d+ image " + path + " .* thumb=\\d+ bytes"));
        share(R.id.btn_share, R.id.btn_share_moments);
        assertTrue(lastLog("WXAPI").startsWith("sendReq scene=1 "));
        share(R.id.btn_share, R.id.btn_share_qq);
        assertTrue(lastLog("Tencent").contains(" imageLocalUrl=" + path + " req_type=5"));
        assertEquals(1, new File(SDcardUtility.getRootDir()).listFiles().length);

        // With no Weibo package the log offers a download; at version 10351 the multi request
        // carries one image 320 wide.
        share(R.id.btn_share, R.id.btn_share_weibo);
        assertEquals("Weibo app not installed: download offered", lastLog("WeiboShareAPI"));
        installWeibo(10351);
        share(R.id.btn_share, R.id.btn_share_weibo);
        assertTrue(lastLog("WeiboShareAPI").matches("sendRequest multi .*\\[null, image 320x\\d+, null\\]"));
    }

    @Test
    public void olderOrUnsupportingWeiboAppsGetTheSingleRequestOrTheErrorDialog() throws Exception {
        openResult();
        // Version 10350 gets the single request, and a version code of 0 gets the failure dialog.
        installWeibo(10350);
        share(R.id.btn_share, R.id.btn_share_weibo);
        assertTrue(lastLog("WeiboShareAPI").matches("sendRequest single .*\\[image 320x\\d+\\]"));

        installWeibo(0);
        share(R.id.btn_share, R.id.btn_share_weibo);
        assertEquals(mScreen.getString(R.string.txt_weibo_share_failed), TestSupport.dialogMessage());
    }

    @Test
    public void aSnapshotFileThatIsGoneIsToastedAndNothingSent() throws Exception {
        openResult();
        share(R.id.btn_share, R.id.btn_cancel);
        // Deleting the snapshot makes the next send toast the missing-file message and log nothing
        // under WXAPI.
        new File(SDcardUtility.getRootDir()).listFiles()[0].delete();
        share(R.id.btn_share, R.id.btn_share_mm);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                mScreen.getString(R.string.txt_send_img_file_not_exist)));
        assertNull(lastLog("WXAPI"));
    }

    @Test
    public void theAppIsSharedAsItsPageLink() {
        // The settings screen shares a webpage, not an image. WXAPI gets a webpage transaction and
        // Tencent req_type 6. Weibo gets a multi request of text, image, webpage and thumb at
        // 10351, or a single webpage at 10350.
        mScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        share(R.id.menu_share_app, R.id.btn_share_mm);
        assertTrue(lastLog("WXAPI").matches(
                "sendReq scene=0 transaction=webpage\\d+ webpage http://fusion\\.qq\\.com/.* thumb=\\d+ bytes"));
        share(R.id.menu_share_app, R.id.btn_share_qq);
        assertTrue(lastLog("Tencent").contains(" req_type=6 "));
        installWeibo(10351);
        share(R.id.menu_share_app, R.id.btn_share_weibo);
        assertTrue(lastLog("WeiboShareAPI").matches(
                "sendRequest multi .*\\[text .*, image 200x200, webpage http://fusion\\.qq\\.com/.* thumb 120x120\\]"));
        installWeibo(10350);
        share(R.id.menu_share_app, R.id.btn_share_weibo);
        assertTrue(lastLog("WeiboShareAPI").matches("sendRequest single .*\\[webpage http://fusion.*\\]"));
    }
}
