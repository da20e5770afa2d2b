/*
 * Shows every stored UserDataItem row as a friend photo and lets the user mark friends for
 * removal. The constructor loads all rows through the ORMLite DAO. getView binds each recycled row
 * to its friend and, in delete mode, draws a checked or unchecked box from the selection set.
 * While delete mode is on, clicks toggle a friend in that set. deleteCheckedFriends and
 * deleteAllFriends remove rows from the database and then re-query, so after a delete mData
 * matches the table. Rows only react to taps after setDeleteMode(true).
 */
package com.rentevel.ydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rentevel.framework.common.ImageManager;
import com.rentevel.ydt.R;
import com.rentevel.ydt.common.DatabaseHelper;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DeleteFriendAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<UserDataItem> mData;
    private boolean mIsDeleteMode = false;
    /**
     * Friends marked for deletion; getView reads this set to choose the checkbox image and onClick
     * adds or removes entries.
     */
    private HashSet<UserDataItem> mFriendsToBeDeleted;
    private RuntimeExceptionDao<UserDataItem, ?> mDao;

    public DeleteFriendAdapter(Context context) {
        mContext = context;
        // The DAO comes from the shared DatabaseHelper; queryForAll loads every row, so an empty
        // table gives an empty list and a count of 0.
        mDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(UserDataItem.class);
        mData = mDao.queryForAll();
        mFriendsToBeDeleted = new HashSet<UserDataItem>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A row is inflated only once, and its two ImageViews are cached in a Holder tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_select_friend, null);
            holder = new Holder();
            holder.mSelectLayer = (ImageView) convertView.findViewById(R.id.checkbox_delete_friend);
            holder.mPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The friend is reassigned on every bind, so onClick toggles the friend that the row shows
        // now, not the one it was first inflated for.
        holder.friend = mData.get(position);
        ImageManager.getInstantce().loadImageToImageView(holder.friend.getPicUrl(), holder.mPhoto);

        // The listener is set in delete mode and cleared otherwise, because a recycled row may
        // still carry a listener from an earlier bind.
        if (mIsDeleteMode) {
            convertView.setOnClickListener(this);

            if (mFriendsToBeDeleted.contains(holder.friend)) {
                holder.mSelectLayer.setImageResource(R.drawable.chkbox_1_checked);
            } else {
                holder.mSelectLayer.setImageResource(R.drawable.chkbox_2_unchecked);
            }
            holder.mSelectLayer.setVisibility(View.VISIBLE);
        } else {
            convertView.setOnClickListener(null);
            // INVISIBLE keeps the checkbox's space, so the row layout does not shift when the mode
            // changes.
            holder.mSelectLayer.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public List<UserDataItem> getData() {
        return mData;
    }

    public void setDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
        // Rebinding the visible rows applies the new listeners and checkbox visibility at once.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that arrives after delete mode was turned off but before the rows were
        // rebound.
        if (mIsDeleteMode) {
            Holder holder = (Holder) v.getTag();
            // Toggles membership: tapping the same friend twice adds it and then removes it,
            // leaving the set as it was; the redraw then updates the box.
            if (mFriendsToBeDeleted.contains(holder.friend)) {
                mFriendsToBeDeleted.remove(holder.friend);
            } else {
                mFriendsToBeDeleted.add(holder.friend);
            }
            notifyDataSetChanged();
        }
    }

    public void deleteCheckedFriends() {
        // Deletes each marked friend through the DAO one at a time, then replaces mData with a
        // fresh query instead of editing the in-memory list.
        synchronized (mFriendsToBeDeleted) {
            Iterator<UserDataItem> i = mFriendsToBeDeleted.iterator();
            while (i.hasNext()) {
                UserDataItem friend = i.next();
                mDao.delete(friend);
            }
        }
        mData = mDao.queryForAll();
        notifyDataSetChanged();
    }

    public void deleteAllFriends() {
        // Deletes every row that a full query returns, then re-queries, so the list shows whatever
        // the table still holds.
        mDao.delete(mDao.queryForAll());
        mData = mDao.queryForAll();
        notifyDataSetChanged();
    }

    /**
     * Per-row cache: friend is rebound on every getView call, and mSelectLayer is the checkbox
     * image that shows the selection.
     */
    public class Holder {
        public UserDataItem friend;
        public ImageView mPhoto;
        public ImageView mSelectLayer;

    }
}
