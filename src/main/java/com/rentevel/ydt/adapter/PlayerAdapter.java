/*
 * Fills a fixed grid of nine player slots. The first slots show players from mData, each with a
 * delete button. The remaining slots show a waiting image and open AddPlayerPopupActivity when
 * tapped. The delete button calls GameController.removePlayer with the slot position and then
 * redraws. mData itself only changes through setData, so the redraw shows whatever list setData
 * last supplied.
 */
package com.rentevel.ydt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rentevel.framework.common.ImageManager;
import com.rentevel.ydt.R;
import com.rentevel.ydt.activity.AddPlayerPopupActivity;
import com.rentevel.ydt.logic.GameController;
import com.rentevel.ydt.logic.data.UserDataItem;

import java.util.ArrayList;
import java.util.List;

public class PlayerAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<UserDataItem> mData = new ArrayList<UserDataItem>();
    public int mHighlightIndex = -1;
    public int mAnimationTimes = 3;

    public PlayerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Always nine cells, whatever the player count; getView sizes each one to a third of the
        // parent, which gives a 3×3 grid.
        return 9;
    }

    @Override
    public Object getItem(int index) {
        // Slots past the end of the player list return null here and -1 from getItemId.
        return mData != null && index < mData.size() ? mData.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return mData != null && index < mData.size() ? mData.get(index).getUserId() : -1;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each cell gets fresh
        // listeners and no stale state.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.view_player, null);
        PlayerViewHolder holder = new PlayerViewHolder();

        holder.mPhoto = (ImageView) convertView.findViewById(R.id.img_player_portrait);
        holder.mDelete = (ImageView) convertView.findViewById(R.id.btn_delete_player);

        convertView.setTag(holder);

        // Each cell is a third of the parent's size: a 900×600 parent gives 300×200 cells. A
        // parent that has not been laid out yet gives 0×0 cells.
        int width = parent.getWidth() / 3;
        int height = parent.getHeight() / 3;
        convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));

        if (mData.size() > position) {
            ImageManager.getInstantce().loadImageToImageView(mData.get(position).getPicUrl(), holder.mPhoto);
            holder.mDelete.setVisibility(View.VISIBLE);
            // The slot position is stored on the delete button so onClick knows which player to
            // remove.
            holder.mDelete.setTag(position);
            holder.mDelete.setOnClickListener(this);
            // An occupied slot's body is not clickable; only its delete button is.
            convertView.setOnClickListener(null);
        } else {
            holder.mPhoto.setImageResource(R.drawable.img_waiting_for_player);
            holder.mDelete.setVisibility(View.INVISIBLE);
            holder.mDelete.setOnClickListener(null);
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The delete button is recognised by its id; any other click comes from an empty slot's
        // root view and opens the add-player popup.
        if (v.getId() == R.id.btn_delete_player) {
            int pos = (Integer) v.getTag();
            GameController.getInstance().removePlayer(pos);
            notifyDataSetChanged();
        } else {
            mContext.startActivity(new Intent(mContext, AddPlayerPopupActivity.class));
        }
    }

    /**
     * Keeps the caller's list reference without copying it and does not notify; the caller must
     * refresh the view.
     */
    public void setData(List<UserDataItem> data) {
        mData = data;
    }

    /**
     * The real number of players, unlike getCount, which is always nine.
     */
    public int getPlayersCount() {
        return mData.size();
    }

    public class PlayerViewHolder {
        public ImageView mPhoto;
        public ImageView mDelete;

    }
}
