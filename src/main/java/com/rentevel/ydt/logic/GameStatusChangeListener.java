/*
 * Callbacks for player count and game status changes, held weakly by GameController.
 */
package com.rentevel.ydt.logic;

import com.rentevel.ydt.logic.data.GameDataItem;

public interface GameStatusChangeListener {
    public void onPlayersChange(int newPlayersCount);

    public void onGameStatusChange(int newGameStatus, GameDataItem game);

}
