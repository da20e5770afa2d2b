/*
 * Fans out connection, user status and game events to weakly held ServerEventListener objects.
 * Each public method wraps its input in a Message and calls DispatcherHandler.handleMessage
 * directly, so registration and delivery run synchronously on the calling thread instead of
 * through the message queue. The listener list is guarded by its own lock, and cleared references
 * are pruned whenever it is walked.
 */
package com.rentevel.ydt.logic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.rentevel.ydt.logic.data.GameDataItem;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class SocketEventDispatcher extends HandlerThread {
    private static final class MsgType {
        public static final int ADD_LISTENER = 1;
        public static final int REMOVE_LISTENER = 2;
        public static final int SOCKET_CONNECTED = 3;
        public static final int SOCKET_DISCONNECTED = 4;
        public static final int USER_STATUS_CHANGED = 5;
        public static final int GAME_STATUS_CHANGED = 6;
    }

    public SocketEventDispatcher(String name) {
        super(name);
    }

    /**
     * Guarded by synchronizing on the list itself; a listener no longer referenced elsewhere drops
     * out on the next walk.
     */
    private LinkedList<WeakReference<ServerEventListener>> mListener = new LinkedList<WeakReference<ServerEventListener>>();

    /**
     * Built with the no-argument Handler constructor while this object is constructed, so the
     * constructing thread must have a Looper.
     */
    private DispatcherHandler mHandler = new DispatcherHandler();

    public void addListener(ServerEventListener listener) {
        if (listener != null) {
            // obtainMessage only builds the Message; calling handleMessage registers the listener
            // before this method returns.
            Message msg = mHandler.obtainMessage(MsgType.ADD_LISTENER, listener);
            mHandler.handleMessage(msg);
        }
    }

    public void removeListener(ServerEventListener listener) {
        if (listener != null) {
            Message msg = mHandler.obtainMessage(MsgType.REMOVE_LISTENER, listener);
            mHandler.handleMessage(msg);
        }
    }

    public void notifyUserStatusChange(int userStatus) {
        // The status rides in arg1 and reaches onUserStatusChange unchanged.
        Message msg = mHandler.obtainMessage(MsgType.USER_STATUS_CHANGED, userStatus, 0);
        mHandler.handleMessage(msg);
    }

    public void notifyGameStatusChange(GameDataItem game) {
        Message msg = mHandler.obtainMessage(MsgType.GAME_STATUS_CHANGED, 0, 0, game);
        mHandler.handleMessage(msg);
    }

    public void notifySocketConnected() {
        // Listeners receive this as onUserStatusChange(-1), and a disconnect as status 0.
        Message msg = mHandler.obtainMessage(MsgType.SOCKET_CONNECTED);
        mHandler.handleMessage(msg);
    }

    public void notifySocketDisconnected() {
        Message msg = mHandler.obtainMessage(MsgType.SOCKET_DISCONNECTED);
        mHandler.handleMessage(msg);
    }

    private class DispatcherHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Listener changes and the four events take separate branches; any other what value is
            // ignored.
            switch (msg.what) {
            case MsgType.ADD_LISTENER:
                doAddListener(msg);
                break;

            case MsgType.REMOVE_LISTENER:
                doRemoveListener(msg);
                break;

            case MsgType.SOCKET_CONNECTED:
            case MsgType.SOCKET_DISCONNECTED:
            case MsgType.GAME_STATUS_CHANGED:
            case MsgType.USER_STATUS_CHANGED:
                // Cleared references are pruned during delivery, and listeners are called while
                // the lock is held. A copy is walked, so a listener may add or remove listeners
                // from its callback.
                synchronized (mListener) {
                    if (mListener.size() != 0) {
                        Iterator<WeakReference<ServerEventListener>> i = new LinkedList<WeakReference<ServerEventListener>>(mListener).iterator();
                        while (i.hasNext()) {
                            WeakReference<ServerEventListener> item = i.next();
                            ServerEventListener listener = item.get();
                            if (listener == null) {
                                // Removes from the real list, not the copy being walked, so
                                // iteration is unaffected.
                                mListener.remove(item);
                            } else {
                                switch (msg.what) {
                                case MsgType.SOCKET_CONNECTED:
                                    listener.onUserStatusChange(-1);
                                    break;

                                case MsgType.SOCKET_DISCONNECTED:
                                    listener.onUserStatusChange(0);
                                    break;

                                case MsgType.GAME_STATUS_CHANGED:
                                    listener.onGameStatusChange((GameDataItem) msg.obj);
                                    break;

                                case MsgType.USER_STATUS_CHANGED:
                                    listener.onUserStatusChange(msg.arg1);
                                    break;

                                default:
                                    Log.e("YDT", "Unknown msg type: " + msg.what);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
            }
        }

        /**
         * The identity check makes a second add of the same listener do nothing; cleared entries
         * seen before a match are removed.
         */
        private void doAddListener(Message msg) {
            ServerEventListener listener = (ServerEventListener) msg.obj;
            synchronized (mListener) {
                if (mListener.size() != 0) {
                    Iterator<WeakReference<ServerEventListener>> i = mListener.iterator();
                    while (i.hasNext()) {
                        WeakReference<ServerEventListener> item = i.next();
                        if (item.get() == null) {
                            i.remove();
                        } else if (listener == item.get()) {
                            return;
                        }
                    }
                }
                mListener.add(new WeakReference<ServerEventListener>(listener));
            }
        }

        /**
         * Removes the first entry for the listener and returns, so cleared references after it
         * remain until a later walk.
         */
        private void doRemoveListener(Message msg) {
            ServerEventListener listener = (ServerEventListener) msg.obj;
            synchronized (mListener) {
                if (mListener.size() != 0) {
                    Iterator<WeakReference<ServerEventListener>> i = mListener.iterator();
                    while (i.hasNext()) {
                        WeakReference<ServerEventListener> item = i.next();
                        if (item.get() == null) {
                            i.remove();
                        } else if (listener == item.get()) {
                            i.remove();
                            return;
                        }
                    }
                }
            }
        }
    }
}
