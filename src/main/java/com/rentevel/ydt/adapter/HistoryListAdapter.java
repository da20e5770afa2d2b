/*
 * Shows each stored GameDataItem as a history row with one or two player portraits, the money
 * total and the date, and supports a delete mode. The constructor loads every row through the DAO.
 * getView binds a recycled row and draws the checkbox state from the selection set. onClick
 * toggles the selection in delete mode; otherwise it opens ResultActivity with the game's id under
 * "gameId". Both delete methods remove rows through the DAO and then re-query, so after a delete
 * mData matches the table.
 */
package com.rentevel.ydt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevel.framework.common.ImageManager;
import com.rentevel.ydt.R;
import com.rentevel.ydt.activity.ResultActivity;
import com.rentevel.ydt.common.DatabaseHelper;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HistoryListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<GameDataItem> mData;
    private Context mContext;
    /**
     * Fallback portrait decoded once in the constructor; it is used whenever a player's picture
     * URL is null.
     */
    private Bitmap mDefaultPortrait;
    private boolean mIsDeleteMode = false;
    private HashSet<GameDataItem> mItemsToBeDeleted;
    private RuntimeExceptionDao<GameDataItem, ?> mDao;

    public HistoryListAdapter(Context context) {
        mContext = context;
        mDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(GameDataItem.class);
        mData = mDao.queryForAll();
        mDefaultPortrait = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_portrait))
                .getBitmap();
        mItemsToBeDeleted = new HashSet<GameDataItem>();
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows, so the list view asks for no views.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null list or an out-of-range position returns 0 instead of throwing.
        if (mData != null && position < mData.size()) {
            return mData.get(position).getId();
        } else {
            return 0;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_history, null);
            holder = new GameViewHolder();
            holder.mPhoto1 = (ImageView) convertView.findViewById(R.id.img_player_portrait1);
            holder.mPhoto2 = (ImageView) convertView.findViewById(R.id.img_player_portrait2);
            holder.mTotalMoney = (TextView) convertView.findViewById(R.id.txt_total_money);
            holder.mDate = (TextView) convertView.findViewById(R.id.txt_date);
            holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The checkbox only displays state; making it non-clickable lets taps reach the row
            // listener, which does the toggling.
            holder.mCheckbox.setClickable(false);
            // The listener is set once at inflation, so rows stay clickable in both modes; onClick
            // decides what a tap means.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }

        GameDataItem game = mData.get(position);
        if (game != null) {
            // Result type 0 shows two portraits, from users 0 and 1; any other type hides the
            // second portrait and shows only user 0. Type 0 needs at least two users and every
            // other type needs at least one, or get() throws IndexOutOfBoundsException.
            if (game.getResultType() == 0) {
                holder.mPhoto2.setVisibility(View.VISIBLE);
                String url1 = game.getUsers().get(0).getPicUrl();
                if (url1 != null) {
                    ImageManager.getInstantce().loadImageToImageView(url1, holder.mPhoto1);
                } else {
                    holder.mPhoto1.setImageBitmap(mDefaultPortrait);
                }
                String url2 = game.getUsers().get(1).getPicUrl();
                if (url2 != null) {
                    ImageManager.getInstantce().loadImageToImageView(url2, holder.mPhoto2);
                } else {
                    holder.mPhoto2.setImageBitmap(mDefaultPortrait);
                }
            } else {
                holder.mPhoto2.setVisibility(View.INVISIBLE);
                String url1 = game.getUsers().get(0).getPicUrl();
                if (url1 != null) {
                    ImageManager.getInstantce().loadImageToImageView(url1, holder.mPhoto1);
                } else {
                    holder.mPhoto1.setImageBitmap(mDefaultPortrait);
                }
            }
            // Money is shown with the 元 suffix, so 150 is shown as "150元".
            holder.mTotalMoney.setText(game.getMoney() + "元");

            // A fixed Locale.CHINA pattern gives dates such as 2000-01-31 08:05:09; a new
            // formatter is built on each bind.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            holder.mDate.setText(sdf.format(game.getDate()));
            // The game is stored in the holder so onClick can toggle it or open its result.
            holder.mGame = game;
        }

        // The checkbox state is recomputed on every bind, so a recycled row does not keep another
        // game's check.
        if (mIsDeleteMode) {
            if (mItemsToBeDeleted.contains(holder.mGame)) {
                holder.mCheckbox.setChecked(true);
            } else {
                holder.mCheckbox.setChecked(false);
            }
            holder.mCheckbox.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the checkbox's space outside delete mode, so the row content takes the
            // full width.
            holder.mCheckbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Replaces the contents of the existing list in place and ignores null. This method does not
     * notify, so the caller must call notifyDataSetChanged.
     */
    public void setData(List<GameDataItem> datas) {
        if (datas != null) {
            mData.clear();
            mData.addAll(datas);
        }
    }

    public List<GameDataItem> getData() {
        return mData;
    }

    public void deleteCheckedItems() {
        // Deletes each selected game through the DAO, then reloads mData from the table instead of
        // editing the in-memory list.
        synchronized (mItemsToBeDeleted) {
            Iterator<GameDataItem> i = mItemsToBeDeleted.iterator();
            while (i.hasNext()) {
                GameDataItem game = i.next();
                mDao.delete(game);
            }
        }
        mData = mDao.queryForAll();
        notifyDataSetChanged();
    }

    public void deleteAllItems() {
        // Deletes every row from a full query, then re-queries so the adapter shows what remains.
        mDao.delete(mDao.queryForAll());
        mData = mDao.queryForAll();
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        GameViewHolder holder = (GameViewHolder) v.getTag();
        if (mIsDeleteMode) {
            if (mItemsToBeDeleted.contains(holder.mGame)) {
                mItemsToBeDeleted.remove(holder.mGame);
                // The checkbox is updated directly for immediate feedback; the rebind that follows
                // sets the same state from the set.
                holder.mCheckbox.setChecked(false);
            } else {
                mItemsToBeDeleted.add(holder.mGame);
                holder.mCheckbox.setChecked(true);
            }
            notifyDataSetChanged();
        } else {
            // Outside delete mode a tap opens the result screen for this game, passing its id as
            // the "gameId" extra.
            Intent i = new Intent(mContext, ResultActivity.class);
            i.putExtra("gameId", holder.mGame.getId());
            mContext.startActivity(i);
        }
    }

    public class GameViewHolder {
        public ImageView mPhoto1;
        public ImageView mPhoto2;
        public TextView mTotalMoney;
        public TextView mDate;
        public CheckBox mCheckbox;
        public GameDataItem mGame;
    }
}
