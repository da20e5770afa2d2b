/*
 * Runs the game start screen: the user enters a total amount, sees the current players in a grid,
 * and starts a round with the play button or by shaking the device. Shared game state lives in the
 * GameController singleton. This activity reads the total and the friend list from it on creation,
 * writes the total back when a start passes its checks, and registers as its listener so that
 * player changes refresh the grid and the prompt. The accelerometer listener is registered only
 * between onResume and onPause, and the controller listener is removed in onDestroy.
 */
package com.rentevel.ydt.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevel.ydt.R;
import com.rentevel.ydt.adapter.PlayerAdapter;
import com.rentevel.ydt.logic.GameController;
import com.rentevel.ydt.logic.GameStatusChangeListener;
import com.rentevel.ydt.logic.data.GameDataItem;

public class GameStartActivity extends AbstractBaseActivity implements SensorEventListener,
                                                           GameStatusChangeListener {

    private EditText   mTotalCost;

    private GridView   mPlayersView;

    private PlayerAdapter mPlayerAdapter;

    private ImageView  mHistory;

    private ImageView  mStartAA;

    private TextView   mPrompt;

    private ImageView  mSettings;

    private Vibrator   vibrator         = null;
    private SensorManager sensorManager    = null;
    /**
     * Time in epoch milliseconds of the last strong shake that has not yet been paired. It is
     * reset to 0 after a start, so a third shake cannot pair with the second.
     */
    private long          lastClickTime    = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_start);

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // Registered here and removed in onDestroy. onPlayersChange posts to the main handler
        // before it touches any views.
        GameController.getInstance().addListener(this);

        mTotalCost = (EditText)findViewById(R.id.input_money);
        mTotalCost.setText("" + GameController.getInstance().getTotalMoney());
        mPrompt = (TextView)findViewById(R.id.prompt);

        // Clears a lone "0" while the field is being edited and writes "0" back when the field is
        // left empty. For example, focusing a field that shows "0" empties it, and leaving it
        // blank restores "0".
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText edit = (EditText)v;
                if (hasFocus) {
                    if ("0".equals(edit.getText().toString())) {
                        edit.setText("");
                    }
                } else {
                    if ("".equals(edit.getText().toString())) {
                        edit.setText("0");
                    }
                    // Leaving the field also refreshes the prompt from the adapter's current
                    // player count.
                    updatePrompt(mPlayerAdapter.getPlayersCount());
                }
            }
        };

        mTotalCost.setOnFocusChangeListener(focusListener);

        mHistory = (ImageView)findViewById(R.id.btn_history);
        mHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(GameStartActivity.this, HistoryActivity.class));
            }
        });

        mSettings = (ImageView)findViewById(R.id.btn_settings);
        mSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the notice as seen, so the check below keeps the dot hidden on later
                // launches.
                getSharedPreferences().edit().putInt("new_function_2.5_1", 1).commit();
                findViewById(R.id.img_dot).setVisibility(View.GONE);
                startActivity(new Intent(GameStartActivity.this, SettingsActivity.class));
            }
        });

        if (getSharedPreferences().getInt("new_function_2.5_1", 0) == 0) {
            findViewById(R.id.img_dot).setVisibility(View.VISIBLE);
        }

        mStartAA = (ImageView)findViewById(R.id.btn_play);
        mStartAA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays 0 when the text is not a valid int, for example when it is empty or too
                // large. That case goes to the total-cost error below.
                int totalMoney = 0;
                try {
                    totalMoney = Integer.parseInt(mTotalCost.getText().toString());
                } catch (Exception e) {
                    Log.e("YDT", "", e);
                }
                // The checks run in order. With no players the add-player popup opens; otherwise a
                // zero total and then a single player each show their own error. Only a nonzero
                // total with two or more players sets the total and opens the animation screen.
                if (GameController.getInstance().getFriendList().size() == 0) {
                    startActivity(new Intent(GameStartActivity.this, AddPlayerPopupActivity.class));
                } else if (totalMoney == 0) {
                    popCommonDialog1(R.string.txt_input_error, R.string.txt_total_cost_error);
                } else if (GameController.getInstance().getFriendList().size() == 1) {
                    popCommonDialog1(R.string.txt_input_error, R.string.txt_only_1_players);
                } else {
                    GameController.getInstance().setTotalMoney(
                        Integer.parseInt(mTotalCost.getText().toString()));
                    startActivity(new Intent(GameStartActivity.this, AnimationPopupActivity.class));
                }
            }
        });

        mPlayerAdapter = new PlayerAdapter(this);
        mPlayerAdapter.setData(GameController.getInstance().getFriendList());

        mPlayersView = (GridView)findViewById(R.id.view_players);
        mPlayersView.setAdapter(mPlayerAdapter);

        findViewById(R.id.btn_clear_input).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTotalCost.setText("0");
            }
        });

        // The prompt follows the number of seated players: getPlayersCount here and on leaving
        // the money field, the listener's count on later changes.
        updatePrompt(mPlayerAdapter.getPlayersCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity listens for the accelerometer only while it is resumed; onPause unregisters
        // the same listener.
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameController.getInstance().removeListener(this);
    }

    @Override
    public void onGameStatusChange(int status, GameDataItem game) {

    }

    @Override
    public void onPlayersChange(final int currentPlayerCount) {
        getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                updatePrompt(currentPlayerCount);
                // The prompt uses the count passed by the controller, and the grid is then redrawn
                // from the adapter's data.
                mPlayerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {

            // Two strong shakes within 800 ms start the game
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 800) {
                    mStartAA.performClick();
                    lastClickTime = 0;

                    vibrator.vibrate(500);
                } else {
                    lastClickTime = currentTime;
                }
            }
        }
    }

    /**
     * Zero players selects the first prompt text; any other count, including one, selects the
     * third.
     */
    public void updatePrompt(int currentPlayerCount) {
        if (currentPlayerCount == 0) {
            mPrompt.setText(R.string.txt_prompt_1);
        } else {
            mPrompt.setText(R.string.txt_prompt_3);
        }
    }
}
