package com.rentevel.ydt.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rentevel.ydt.R;
import com.rentevel.ydt.adapter.DeleteFriendAdapter;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * Grid of friends in which tapping an entry deletes that friend from the database.
 */
public class EditFriendFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gvFriends;

    private DeleteFriendAdapter editAdapter;
    private RuntimeExceptionDao<UserDataItem, Long> friendDao;
    private List<UserDataItem> friends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_friend_management, null);
        return view;
    }

    /**
     * The position indexes the adapter's list, which must match what is shown; the freshly queried
     * friends are stored here and put into that list before the adapter is notified.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<UserDataItem> list = editAdapter.getData();
        UserDataItem friend = list.get(position);
        friendDao.delete(friend);
        friends = friendDao.queryForAll();
        list.clear();
        list.addAll(friends);
        editAdapter.notifyDataSetChanged();
    }

}
