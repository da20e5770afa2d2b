/*
 * Base for the app's activities. It supplies a main-thread Handler, shows one dialog at a time,
 * reports resume and pause to analytics, and gives shared ORM access. Every dialog uses the
 * fragment tag "YDT_Dialog", so showing a new one first dismisses whatever is under that tag. The
 * three DAOs and the users-for-game query are static and created lazily, so all activities in the
 * process share them. Each activity is also a ServerEventListener with empty callbacks, and
 * onDestroy asks WeaverService to unregister it.
 */
package com.rentevel.ydt.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.rentevel.framework.a.api.WeaverService;
import com.rentevel.ydt.YdtAPI;
import com.rentevel.ydt.YdtApplication;
import com.rentevel.ydt.common.DatabaseHelper;
import com.rentevel.ydt.fragment.CommonDialogFragment;
import com.rentevel.ydt.fragment.CommonDialogFragment.DialogEventType;
import com.rentevel.ydt.fragment.CommonDialogFragment.DialogType;
import com.rentevel.ydt.logic.ServerEventListener;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.rentevel.ydt.logic.data.UserGameConnection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractBaseActivity extends Activity implements ServerEventListener {
    /**
     * Activity用のハンドラを提供する
     */
    private Handler mMainHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity用Handler
        mMainHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether or not this activity was registered.
        WeaverService.getInstance().dispatchRequest(YdtAPI.removeServerEventListener(this, null));
    }

    /**
     * Dialog mode COMMON_DIALOG_1 with event DO_NOTHING; title and content are string resource ids.
     */
    public boolean popCommonDialog1(int title, int content) {
        HashMap<String, String> dialogParam = new HashMap<String, String>();
        dialogParam.put("title", getString(title));
        dialogParam.put("content", getString(content));

        return popDialog(DialogType.COMMON_DIALOG_1, DialogEventType.DO_NOTHING, dialogParam);
    }

    /**
     * Same as popCommonDialog1, but uses COMMON_DIALOG_2 and the caller's event id, which goes to
     * the dialog through newInstance.
     */
    public boolean popCommonDialog2(int eventId, int title, int content) {
        HashMap<String, String> dialogParam = new HashMap<String, String>();
        dialogParam.put("title", getString(title));
        dialogParam.put("content", getString(content));

        return popDialog(DialogType.COMMON_DIALOG_2, eventId, dialogParam);
    }

    /**
     * ダイアログを表示する。<br/>
     * すでに表示されているダイアログは消す。
     * 
     * @param dialogMode
     *            ダイアログの種類
     * @param eventId
     *            ダイアログのイベントID
     * @param dialogParam
     *            ダイアログの Argument
     */
    public boolean popDialog(int dialogMode, int eventId, HashMap<String, String> dialogParam) {
        // Stays false if anything below throws; the exception is logged and is not raised to the
        // caller.
        boolean isShown = false;
        try {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();

            // 前はDialogがあれば削除
            final DialogFragment prevDialog = (DialogFragment) getFragmentManager().findFragmentByTag(FragmentTag.DIALOG);
            if (null != prevDialog) {
                // dismiss() runs directly, outside ft; the new dialog is then shown under the same
                // tag.
                prevDialog.dismiss();
            }
            // Putting the transaction on the back stack lets the Back key pop it, which removes
            // the dialog.
            ft.addToBackStack(null);
            final DialogFragment newDialog = CommonDialogFragment.newInstance(dialogMode, eventId, dialogParam);
            newDialog.show(ft, FragmentTag.DIALOG);

            isShown = true;

        } catch (Exception e) {
            Log.e("YDT", "", e);
        }

        return isShown;
    }

    public boolean popDialog(int dialogMode, int eventId) {
        // The dialog gets a null parameter map.
        return popDialog(dialogMode, eventId, null);
    }

    /**
     * The default only logs the event id; override this to act on dialog events.
     */
    public void onDialogEvent(int event, HashMap<String, String> modelParam) {
        Log.e("YDT", "------ononDialogEvent : " + event);
    }

    /**
     * 表示されているダイアログを消す。
     */
    public void dismissDialog() {

        final DialogFragment prevDialog = (DialogFragment) getFragmentManager().findFragmentByTag(FragmentTag.DIALOG);
        if (null != prevDialog) {
            // Unlike the dismiss() call in popDialog, this does not throw after the activity's
            // state has been saved.
            prevDialog.dismissAllowingStateLoss();
        }
    }

    YdtApplication getYdt() {
        // The cast needs the manifest's application class to be YdtApplication; any other class
        // throws ClassCastException.
        return (YdtApplication) getApplication();
    }

    /**
     * 指定したActivityに遷移させる。
     * 
     * @param activity
     *            起動対象のActivity
     */
    protected <A extends AbstractBaseActivity> void gotoActivity(Class<A> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    /**
     * FragmentManagerに登録する用タグ
     * 
     */
    private static final class FragmentTag {
        /** Dialog */
        public static final String DIALOG = "YDT_Dialog";
    }

    @Override
    public void onUserStatusChange(int status) {
    }

    @Override
    public void onGameStatusChange(GameDataItem game) {
    }

    protected Handler getMainHandler() {
        return mMainHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause report each screen's session to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showToast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private static RuntimeExceptionDao<UserDataItem, Long> gUserDao;
    private static RuntimeExceptionDao<GameDataItem, Long> gGameDao;
    private static RuntimeExceptionDao<UserGameConnection, Long> gUserGameDao;

    /**
     * Lazy initialisation, checked twice around the class lock. The DAO comes from
     * DatabaseHelper.getInstance(), so DatabaseHelper.init must have run first, as it does in
     * YdtApplication.onCreate.
     */
    protected static RuntimeExceptionDao<UserDataItem, Long> getUserDao() {
        if (gUserDao == null) {
            synchronized (AbstractBaseActivity.class) {
                if (gUserDao == null) {
                    gUserDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(UserDataItem.class);
                }
            }
        }
        return gUserDao;
    }

    protected static RuntimeExceptionDao<GameDataItem, Long> getGameDao() {
        if (gGameDao == null) {
            synchronized (AbstractBaseActivity.class) {
                if (gGameDao == null) {
                    gGameDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(GameDataItem.class);
                }
            }
        }
        return gGameDao;
    }

    protected static RuntimeExceptionDao<UserGameConnection, Long> getUserGameDao() {
        if (gUserGameDao == null) {
            synchronized (AbstractBaseActivity.class) {
                if (gUserGameDao == null) {
                    gUserGameDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(UserGameConnection.class);
                }
            }
        }
        return gUserGameDao;
    }

    /**
     * Built once and reused; only its single SelectArg is rebound on each call.
     */
    private static PreparedQuery<UserDataItem> gUsersForGameQuery;

    public static List<UserDataItem> getUsersForGame(GameDataItem game) {
        List<UserDataItem> users = null;
        try {
            RuntimeExceptionDao<UserDataItem, Long> dao = getUserDao();

            if (gUsersForGameQuery == null) {
                gUsersForGameQuery = makeUsersForGameQuery();
            }

            // Index 0 is the only SelectArg, which is the game value in the inner query's where
            // clause.
            gUsersForGameQuery.setArgumentHolderValue(0, game);
            users = dao.query(gUsersForGameQuery);
        } catch (SQLException e) {
            Log.e("YDT", "", e);
        }
        // Null if building or running the query throws SQLException.
        return users;
    }

    /**
     * Build our query for User objects that belong to a Game.
     */
    private static PreparedQuery<UserDataItem> makeUsersForGameQuery() throws java.sql.SQLException {

        // build our inner query for UserGameConnection objects
        QueryBuilder<UserGameConnection, Long> userGameQb = getUserGameDao().queryBuilder();
        // just select the user field
        userGameQb.selectColumns("user");
        // Placeholder that getUsersForGame fills with the game before each run.
        SelectArg userSelectArg = new SelectArg();
        userGameQb.where().eq("game", userSelectArg);

        // build our outer query for User objects
        QueryBuilder<UserDataItem, Long> userQb = getUserDao().queryBuilder();
        // where the id matches the user field from the inner query
        userQb.where().in("id", userGameQb);
        // Together the two builders make: users whose id is IN (select user from
        // UserGameConnection where game = ?).
        return userQb.prepare();
    }

    protected SharedPreferences getSharedPreferences() {
        // Every caller shares the "yuandatou" preferences file in private mode.
        return getSharedPreferences("yuandatou", Context.MODE_PRIVATE);
    }
}
