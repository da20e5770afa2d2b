/*
 * Lists saved game histories, shows how many there are, and opens a game's result screen when a
 * row is tapped. The header delete button toggles delete mode, which shows the footer and switches
 * the adapter into its delete state. The footer's buttons ask for confirmation first.
 * onDialogEvent then deletes through the adapter and, after a short delay, recounts the histories
 * from the game DAO.
 */
package com.rentevel.ydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevel.framework.common.Log;
import com.rentevel.ydt.R;
import com.rentevel.ydt.adapter.HistoryListAdapter;
import com.rentevel.ydt.fragment.CommonDialogFragment.DialogEventType;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class HistoryActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener {

    private ListView           mResultList;

    private HistoryListAdapter mAdapter;

    private ImageView          mDelete;

    private View               mFooter;

    private boolean            mIsDeleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // View lookup, adapter setup, the first count and the delete toggle share one try block.
        // If any step throws, the rest of the block is skipped, the exception is logged, and the
        // remaining listeners below are still installed.
        try {
            mResultList = (ListView)findViewById(R.id.list_history);
            mAdapter = new HistoryListAdapter(this);
            mResultList.setAdapter(mAdapter);
            mResultList.setOnItemClickListener(this);
            // Fills the total label from the database as soon as the list is attached.
            loadHistoriesCount();

            mFooter = this.findViewById(R.id.footer_bar);
            mDelete = (ImageView)this.findViewById(R.id.btn_delete);
            mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIsDeleteMode = !mIsDeleteMode;
                    if (mIsDeleteMode) {
                        mFooter.setVisibility(View.VISIBLE);
                    } else {
                        mFooter.setVisibility(View.GONE);
                    }
                    mAdapter.setDeleteMode(mIsDeleteMode);
                }
            });

        } catch (Exception e) {
            Log.e("YDT", "", e);
        }

        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.findViewById(R.id.btn_delete_checked).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popCommonDialog2(DialogEventType.DELETE_CHECKED_HISTORIES, R.string.txt_confirm_delete,
                    R.string.txt_confirm_delete_checked_histories);
            }
        });

        this.findViewById(R.id.btn_delete_all).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popCommonDialog2(DialogEventType.DELETE_ALL_HISTORIES, R.string.txt_confirm_delete, R.string.txt_confirm_delete_all_histories);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(this, "L0005");
        // The adapter item at the tapped position is cast to GameDataItem, and its id travels as
        // the gameId extra to the result screen.
        GameDataItem game = (GameDataItem)mAdapter.getItem(position);
        Intent i = new Intent(this, ResultActivity.class);
        i.putExtra("gameId", game.getId());
        startActivity(i);

        // Finishing removes this instance, so going back from the result screen does not return to
        // it.
        finish();
    }

    @Override
    public void onDialogEvent(int eventId, HashMap<String, String> args) {
        if (eventId == DialogEventType.DELETE_CHECKED_HISTORIES) {
            mAdapter.deleteCheckedItems();
            // The count is re-read from the DAO rather than from the adapter, 500 ms after the
            // deletion; the delete-all branch follows the same pattern.
            getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadHistoriesCount();
                }
            }, 500);
        } else if (eventId == DialogEventType.DELETE_ALL_HISTORIES) {
            mAdapter.deleteAllItems();
            getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadHistoriesCount();
                }
            }, 500);
        }
    }

    private void loadHistoriesCount() {
        try {

            // Fetches every game row ordered by id descending and uses only the list size for the
            // label. A SQLException is logged and leaves the label unchanged.
            List<GameDataItem> gameList = getGameDao().query(
                getGameDao().queryBuilder().orderBy("id", false).prepare());

            ((TextView)findViewById(R.id.total_history)).setText("您有" + gameList.size() + "条AA记录");

        } catch (SQLException e) {
            Log.e("YDT", "", e);
        }
    }
}
