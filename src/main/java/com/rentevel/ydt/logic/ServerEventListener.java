/*
 * Receives user status codes and game updates from SocketEventDispatcher.
 */
package com.rentevel.ydt.logic;

import com.rentevel.ydt.logic.data.GameDataItem;

public interface ServerEventListener {
    public void onUserStatusChange(int newStatus);

    public void onGameStatusChange(GameDataItem game);

}
