/*
 * Holds the shared player list and pot amount for one game session and turns them into a saved,
 * randomly split result. addPlayer and removePlayer change the list under its lock, then post a
 * players-changed callback to a private looper thread, so listeners run on that thread rather than
 * the caller's. Listeners are held weakly and cleared references are pruned whenever the list is
 * walked. playGame splits mTotalMoney over a copy of the players, stores a GameDataItem through
 * DataService and opens ResultActivity for it; setTotalMoney must first be given a positive amount
 * or playGame does nothing.
 */
package com.rentevel.ydt.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.rentevel.framework.b.data.DataService;
import com.rentevel.ydt.activity.ResultActivity;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.rentevel.ydt.logic.data.UserDataItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GameController {
    private static GameController gInstance;
    /**
     * The constructor waits until this thread has made mHandler, so addPlayer and removePlayer
     * can post straight after construction.
     */
    private Thread mThread = new Thread() {
        public void run() {
            Looper.prepare();
            synchronized (GameController.this) {
                mHandler = new Handler();
                GameController.this.notifyAll();
            }
            Looper.loop();
        };
    };

    /**
     * Created lazily under the class lock with a second null check, so concurrent first calls
     * build one instance.
     */
    public static GameController getInstance() {
        if (gInstance == null) {
            synchronized (GameController.class) {
                if (gInstance == null) {
                    gInstance = new GameController();
                }
            }
        }
        return gInstance;
    }

    /**
     * Volatile because mThread writes it while other threads read it.
     */
    private volatile Handler mHandler;
    private int mTotalMoney;
    private List<UserDataItem> mPlayers;

    private List<WeakReference<GameStatusChangeListener>> mListeners = new LinkedList<WeakReference<GameStatusChangeListener>>();

    /**
     * Starts the looper thread and waits on this object until run has set mHandler and called
     * notifyAll; the loop rechecks mHandler, so an interrupt or early wakeup just resumes waiting.
     */
    private GameController() {
        mPlayers = new LinkedList<UserDataItem>();
        mThread.start();
        synchronized (this) {
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public boolean addPlayer(final UserDataItem player) {
        synchronized (mPlayers) {
            // Caps the list at nine players; a tenth add returns false and sends no notification.
            if (mPlayers.size() >= 9) {
                return false;
            } else {
                mPlayers.add(player);
            }
        }
        // Runs later on mThread, so listeners see whatever size the list has when the runnable
        // executes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    Iterator<WeakReference<GameStatusChangeListener>> i = mListeners.iterator();
                    while (i.hasNext()) {
                        GameStatusChangeListener tar = i.next().get();
                        if (tar != null) {
                            tar.onPlayersChange(mPlayers.size());
                        } else {
                            i.remove();
                        }
                    }
                }
            }

        });
        return true;
    }

    public boolean removePlayer(final int position) {
        synchronized (mPlayers) {
            // With 3 players, positions 0 to 2 remove that entry and shift later ones down, while
            // 3 or more returns false without notifying.
            if (mPlayers.size() <= position) {
                return false;
            } else {
                mPlayers.remove(position);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    Iterator<WeakReference<GameStatusChangeListener>> i = mListeners.iterator();
                    while (i.hasNext()) {
                        GameStatusChangeListener tar = i.next().get();
                        if (tar != null) {
                            tar.onPlayersChange(mPlayers.size());
                        } else {
                            i.remove();
                        }
                    }
                }
            }

        });
        return true;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<UserDataItem> getFriendList() {
        return mPlayers;
    }

    /**
     * Compares by identity, so registering the same object twice keeps one entry; cleared
     * references met on the way are dropped.
     */
    public void addListener(GameStatusChangeListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                Iterator<WeakReference<GameStatusChangeListener>> i = mListeners.iterator();
                while (i.hasNext()) {
                    GameStatusChangeListener tar = i.next().get();
                    if (tar != null) {
                        if (listener == tar) {
                            return;
                        }
                    } else {
                        i.remove();
                    }
                }
                mListeners.add(new WeakReference<GameStatusChangeListener>(listener));
            }
        }
    }

    /**
     * Walks the whole list, dropping every entry for this listener and every cleared reference.
     */
    public void removeListener(GameStatusChangeListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                Iterator<WeakReference<GameStatusChangeListener>> i = mListeners.iterator();
                while (i.hasNext()) {
                    GameStatusChangeListener tar = i.next().get();
                    if (tar != null) {
                        if (listener == tar) {
                            i.remove();
                        }
                    } else {
                        i.remove();
                    }
                }
            }
        }
    }

    public void playGame(Context context) {
        LinkedList<UserDataItem> resultDataList = new LinkedList<UserDataItem>();
        // A copy, so the removals below leave mPlayers intact, while the shared player objects
        // still get their money set.
        List<UserDataItem> tempPlayerList = new LinkedList<UserDataItem>();
        tempPlayerList.addAll(mPlayers);
        SharedPreferences sharedPreferences = context.getSharedPreferences("yuandatou", Context.MODE_PRIVATE);
        boolean hasBaichi = sharedPreferences.getBoolean("hasBaichi", true);
        int resultType;
        synchronized (tempPlayerList) {
            int peopleCount = tempPlayerList.size();
            // No players or a non-positive pot returns without saving or opening anything.
            if (peopleCount == 0 || mTotalMoney <= 0) {
                return;
            }
            if (peopleCount == 1) {
                UserDataItem player = tempPlayerList.get(0);
                player.setMoney(mTotalMoney);
                resultDataList.add(player);
                resultType = 2;
            } else if (peopleCount >= mTotalMoney) {
                int yuandatouIndex = (int) (Math.random() * peopleCount);
                UserDataItem player = tempPlayerList.get(yuandatouIndex);
                player.setMoney(mTotalMoney);
                resultDataList.add(player);
                tempPlayerList.remove(yuandatouIndex);
                peopleCount--;
                for (int i = 0; i < peopleCount; i++) {
                    player = tempPlayerList.get(i);
                    player.setMoney(0);
                    resultDataList.add(player);
                }
                resultType = 2;
            } else {
                int baichiIndex;
                // With the flag set, one random player is fixed at 0 and put first in the results;
                // resultType records which branch ran.
                if (hasBaichi) {
                    resultType = 0;
                    baichiIndex = (int) (Math.random() * peopleCount);
                    UserDataItem player = tempPlayerList.get(baichiIndex);
                    player.setMoney(0);
                    resultDataList.add(player);
                    tempPlayerList.remove(baichiIndex);
                    peopleCount--;
                } else {
                    resultType = 1;
                }
                int moneyUnit = 1;
                // Pays in fives when each remaining player could get more than 5: 3 players and
                // 100 give unit 5, 4 players and 10 give unit 1.
                if (peopleCount * 5 < mTotalMoney) {
                    moneyUnit = 5;
                }
                // Each player is owed one base unit, so units counts the spare ones and adjustment
                // the remainder below a unit: 100 with 3 players gives 20 - 3 = 17 spare and 0
                // left, 103 gives 17 and 3.
                int units = mTotalMoney / moneyUnit - peopleCount;
                int adjustment = mTotalMoney % moneyUnit;
                while (tempPlayerList.size() > 1) {
                    int index = (int) (Math.random() * tempPlayerList.size());
                    UserDataItem player = tempPlayerList.get(index);
                    tempPlayerList.remove(index);
                    // Takes under 80 percent of the spare units, so units never goes negative and
                    // the last player still gets at least one unit.
                    int curUnits = (int) (Math.random() * units * 0.8);
                    player.setMoney((curUnits + 1) * moneyUnit);
                    // Inserts before the first lower amount, keeping results in descending order;
                    // starting at 1 with the flag set keeps the zero player first.
                    for (int j = hasBaichi ? 1 : 0; j <= resultDataList.size(); j++) {
                        if (j == resultDataList.size() || player.getMoney() > resultDataList.get(j).getMoney()) {
                            resultDataList.add(j, player);
                            break;
                        }
                    }
                    units -= curUnits;
                }
                UserDataItem player = tempPlayerList.get(0);
                // Takes all spare units left, so the shares total mTotalMoney minus adjustment: 17
                // spare plus 3 base units is 20 units, 100.
                player.setMoney((units + 1) * moneyUnit);
                for (int j = hasBaichi ? 1 : 0; j <= resultDataList.size(); j++) {
                    if (j == resultDataList.size() || player.getMoney() > resultDataList.get(j).getMoney()) {
                        resultDataList.add(j, player);
                        break;
                    }
                }
                // The largest share after the zero player absorbs the remainder, so the total
                // equals mTotalMoney exactly.
                player = resultDataList.get(hasBaichi ? 1 : 0);
                player.setMoney(player.getMoney() + adjustment);
            }
            tempPlayerList.clear();
        }
        ArrayList<UserDataItem> list = new ArrayList<UserDataItem>();
        list.addAll(resultDataList);
        GameDataItem game = new GameDataItem();
        // The current time in milliseconds becomes the game id passed to ResultActivity as the
        // gameId extra.
        game.setId(System.currentTimeMillis());
        game.setUsers(list);
        game.setMoney(mTotalMoney);
        game.setResultType(resultType);

        DataService.getInstance().createOrUpdate(game);
        Intent i = new Intent(context, ResultActivity.class);
        i.putExtra("gameId", game.getId());
        i.putExtra("playSound", true);
        context.startActivity(i);
    }

    public int getTotalMoney() {
        return mTotalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.mTotalMoney = totalMoney;
    }
}
