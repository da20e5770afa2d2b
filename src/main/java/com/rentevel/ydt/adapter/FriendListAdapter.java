/*
 * RecyclerView adapter that shows each stored UserDataItem as a portrait; tapping one asks
 * GameController to add that user as a player. If the add succeeds, the user is removed from this
 * list, so the same user cannot be added twice from here. If addPlayer returns false, the host
 * activity shows a dialog built from the max-people strings. That dialog call casts the context,
 * so the adapter must be created with an AbstractBaseActivity.
 */
package com.rentevel.ydt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentevel.framework.common.ImageManager;
import com.rentevel.ydt.R;
import com.rentevel.ydt.activity.AbstractBaseActivity;
import com.rentevel.ydt.common.DatabaseHelper;
import com.rentevel.ydt.logic.GameController;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder>
        implements View.OnClickListener {
    private List<UserDataItem> mData;
    private Context mContext;

    public FriendListAdapter(Context context) {
        mContext = context;
        RuntimeExceptionDao<UserDataItem, ?> dao = DatabaseHelper.getInstance().getRuntimeExceptionDao(
                UserDataItem.class);
        mData = dao.queryForAll();
    }

    @Override
    public long getItemId(int position) {
        // Returns the user's id as the item id, not the list position.
        return mData.get(position).getUserId();
    }

    public List<UserDataItem> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_friend_list, null);
        FriendViewHolder holder = new FriendViewHolder(convertView);
        holder.mPortrait = (ImageView) convertView.findViewById(R.id.img_friend_portrait);
        // The adapter itself is the one click listener for all rows; the holder stored as the tag
        // lets onClick find the row's position.
        convertView.setOnClickListener(this);
        convertView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int index) {
        UserDataItem user = mData.get(index);
        // A null URL clears the image, so a recycled holder does not keep showing the previous
        // user's portrait.
        if (user.getPicUrl() != null) {
            ImageManager.getInstantce().loadImageToImageView(user.getPicUrl(), holder.mPortrait);
        } else {
            holder.mPortrait.setImageDrawable(null);
        }
        // The index is recorded at bind time for onClick. After a removal, notifyDataSetChanged
        // rebinds the visible rows, so the indexes shift: removing index 1 of 3 makes the former
        // index 2 rebind as 1.
        holder.index = index;
    }

    @Override
    public void onClick(View v) {
        FriendViewHolder holder = (FriendViewHolder) v.getTag();
        // Only a successful addPlayer removes the user here; on failure the list stays unchanged
        // and the dialog is shown instead.
        if (GameController.getInstance().addPlayer(mData.get(holder.index))) {
            mData.remove(holder.index);
            notifyDataSetChanged();
        } else {
            ((AbstractBaseActivity) mContext).popCommonDialog1(R.string.txt_max_people, R.string.txt_max_people_reached);
        }
    }


    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public int index;
        public ImageView mPortrait;

        public FriendViewHolder(View itemView) {
            super(itemView);
        }

    }
}
