/*
 * Lists players from a result while skipping the first entries of the data list: two when
 * mHasBaichi is true, one otherwise. Every index is shifted by that amount, so row 0 shows
 * mData[2] or mData[1]. mData starts out null and getCount has no null check, so setData must be
 * called before the list asks for a count. setHasBaichi sets how many entries are skipped and
 * should be called before the list is bound.
 */
package com.rentevel.ydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevel.framework.common.ImageManager;
import com.rentevel.ydt.R;
import com.rentevel.ydt.logic.data.UserDataItem;

import java.util.ArrayList;
import java.util.Iterator;

public class ResultListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<UserDataItem> mData;
    /**
     * Defaults to true, which means a skip of 2.
     */
    private boolean mHasBaichi = true;

    public ResultListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // For example, 5 entries with the flag true give 3 rows, and with the flag false give 4.
        return mData.size() - (mHasBaichi ? 2 : 1);
    }

    @Override
    public Object getItem(int index) {
        // The same skip as getView: index 0 with the flag false maps to mData.get(1).
        int i = index + (mHasBaichi ? 2 : 1);
        return mData != null && i < mData.size() ? mData.get(i) : null;
    }

    @Override
    public long getItemId(int index) {
        int i = index + (mHasBaichi ? 2 : 1);
        return mData != null && i < mData.size() ? mData.get(i).getUserId() : -1;
    }

    @Override
    public View getView(int index, View layout, ViewGroup parent) {
        int i = index + (mHasBaichi ? 2 : 1);
        PlayerViewHolder holder = null;
        if (layout == null) {
            layout = LayoutInflater.from(mContext).inflate(R.layout.view_result_item, null);
            holder = new PlayerViewHolder();

            holder.mPhoto = (ImageView) layout.findViewById(R.id.view_item_photo);
            holder.mMoney = (TextView) layout.findViewById(R.id.view_item_money);
            layout.setTag(holder);
        } else {
            holder = (PlayerViewHolder) layout.getTag();
        }

        // If the shifted index is past the end, the view is returned without binding.
        if (mData.size() > i) {
            UserDataItem player = mData.get(i);
            ImageManager.getInstantce().loadImageToImageView(player.getPicUrl(), holder.mPhoto);
            // Shows the player's money with the 元 suffix, for example "80元".
            holder.mMoney.setText(player.getMoney() + "元");
        }

        return layout;
    }

    public void setData(ArrayList<UserDataItem> list) {
        // Copies the entries into a new list, so later changes to the caller's list do not reach
        // the adapter.
        ArrayList<UserDataItem> players = new ArrayList<UserDataItem>();
        Iterator<UserDataItem> i = list.iterator();
        while (i.hasNext()) {
            players.add(i.next());
        }

        mData = players;
    }

    /**
     * Does not notify; the caller must refresh so the new skip takes effect.
     */
    public void setHasBaichi(boolean hasBaichi) {
        mHasBaichi = hasBaichi;
    }

    public class PlayerViewHolder {
        public ImageView mPhoto;
        public TextView mName;
        public TextView mMoney;
    }
}
