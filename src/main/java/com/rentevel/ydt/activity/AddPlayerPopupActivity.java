/*
 * Shows a full-screen list of stored friends, filled by FriendListAdapter, with two actions below
 * it. The camera item opens CameraPopupActivity and closes this popup; the cancel button only
 * closes it.
 */
package com.rentevel.ydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rentevel.ydt.R;
import com.rentevel.ydt.adapter.FriendListAdapter;

/**
 * Full-screen popup that seats a stored friend, or opens the camera to photograph a new player.
 */
public class AddPlayerPopupActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_player);
        // Stretches the window to the full screen in both directions, whatever size the layout
        // alone would give it.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        RecyclerView friends = (RecyclerView) findViewById(R.id.list_friends);
        // The adapter gets this activity as its context, and the rows and their taps come from it.
        friends.setAdapter(new FriendListAdapter(this));

        findViewById(R.id.item_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddPlayerPopupActivity.this, CameraPopupActivity.class));
                // Finishing here takes this popup off the back stack, so leaving the camera screen
                // goes back to the screen that opened the popup, not to this list.
                finish();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
