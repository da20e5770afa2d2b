/*
 * Shows the user's friends in a grid and lets them delete friends, either the checked ones or all
 * of them. The delete button toggles a delete mode that shows the footer bar and switches the
 * adapter into its delete state at the same time. The footer's two buttons open confirmation
 * dialogs, and the base activity's dialog callback, onDialogEvent, then runs the matching deletion
 * on the adapter. Back presses, from the header button or the system key, log an analytics event
 * before the screen closes.
 */
package com.rentevel.ydt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.rentevel.ydt.R;
import com.rentevel.ydt.adapter.DeleteFriendAdapter;
import com.rentevel.ydt.fragment.CommonDialogFragment.DialogEventType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FriendManagementActivity extends AbstractBaseActivity {

    private ImageView mBack;

    private ImageView mDelete;

    private View      mFooter;

    private GridView  mFriends;

    /**
     * Holds the delete-mode state; both the footer visibility and the adapter's mode are set from
     * it on each toggle, so the two stay in step.
     */
    private boolean   mIsDeleteMode = false;

    private DeleteFriendAdapter mDeleteFriendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_management);

        mBack = (ImageView)this.findViewById(R.id.btn_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFooter = this.findViewById(R.id.footer_bar);
        mDelete = (ImageView)this.findViewById(R.id.btn_delete);
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped before it is applied. Starting from false, the first tap
                // shows the footer and puts the adapter in delete mode, and the second tap hides
                // the footer and turns delete mode off.
                mIsDeleteMode = !mIsDeleteMode;
                if (mIsDeleteMode) {
                    mFooter.setVisibility(View.VISIBLE);
                } else {
                    mFooter.setVisibility(View.GONE);
                }
                mDeleteFriendAdapter.setDeleteMode(mIsDeleteMode);
            }
        });

        // The adapter is assigned after the delete listener is installed, but no click can reach
        // that listener before onCreate returns, so the listener always finds it set.
        mDeleteFriendAdapter = new DeleteFriendAdapter(this);
        mFriends = (GridView)findViewById(R.id.view_friends);
        mFriends.setAdapter(mDeleteFriendAdapter);

        this.findViewById(R.id.btn_delete_checked).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event must match the branch in onDialogEvent that deletes checked friends.
                popCommonDialog2(DialogEventType.DELETE_CHECKED_FRIENDS, R.string.txt_confirm_delete, R.string.txt_confirm_delete_checked_friends);
            }
        });
        this.findViewById(R.id.btn_delete_all).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is deleted here; deletion happens only in onDialogEvent when the
                // DELETE_ALL_FRIENDS id comes back from the dialog.
                popCommonDialog2(DialogEventType.DELETE_ALL_FRIENDS, R.string.txt_confirm_delete, R.string.txt_confirm_delete_all_friends);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The event is sent before the superclass call, so it is recorded for both the header back
        // button and the system back key.
        MobclickAgent.onEvent(this, "U80007");
        super.onBackPressed();
    }

    @Override
    public void onDialogEvent(int eventId, HashMap<String, String> args) {
        // Other events are ignored.
        if (eventId == DialogEventType.DELETE_CHECKED_FRIENDS) {
            mDeleteFriendAdapter.deleteCheckedFriends();
        } else if (eventId == DialogEventType.DELETE_ALL_FRIENDS) {
            mDeleteFriendAdapter.deleteAllFriends();
        }
    }

}
