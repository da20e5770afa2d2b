/*
 * Runs one TCP connection. socketConnect opens the socket, starts a SocketReaderThread on its
 * input stream and then starts this thread, whose run loop takes SocketMsg items off a FIFO queue
 * and writes each encoded frame. Any thread may queue messages with sendMsg; the queue has its own
 * monitor, separate from the one socketConnect and closeSocket hold. The mIsConnected flag is
 * shared with the reader: closeSocket or a read error clears it and wakes the send loop so that it
 * ends.
 */
package com.rentevel.ydt.socket;

import com.rentevel.framework.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

public class SocketWriterThread extends Thread
{
    /**
     * Pending outgoing messages, guarded by their own monitor. Messages queued before connecting
     * wait here until run starts, and closeSocket discards them.
     */
    private LinkedList<SocketMsg> mMsgs = new LinkedList<SocketMsg>();

    private volatile boolean mIsConnected;
    private Socket mSocket;
    private SocketReaderThread mSocketReader;
    private InputStream mDis;
    private OutputStream mDos;
    private SocketListener mSocketListener;

    public SocketWriterThread(SocketListener socketListener)
    {
        mIsConnected = false;

        if (socketListener == null) { throw new IllegalArgumentException("Must specify a socket listener!"); }
        mSocketListener = socketListener;
    }

    /**
     * Does nothing when already connected, and startSocket then still returns true. A reader left
     * from an earlier connection is told to stop before the new socket is made.
     */
    private synchronized void socketConnect(String socketHostIp, int socketPort) throws IOException, IllegalArgumentException
    {
        if (!mIsConnected)
        {
            if (mSocketReader != null)
            {
                mSocketReader.setConnectionState(false);
            }
            mSocket = new Socket();
            // Blocks for up to 10000 ms; a timeout or refusal throws an IOException, which
            // startSocket catches.
            mSocket.connect(new InetSocketAddress(socketHostIp, socketPort), 10000);

            mDis = mSocket.getInputStream();
            mDos = mSocket.getOutputStream();

            // Set before either thread starts: run() reads this flag without the lock and ends at
            // once if it is still false, and a reader that fails at once must be able to clear it.
            mIsConnected = true;

            mSocketReader = new SocketReaderThread(this, mDis);
            mSocketReader.start();

            this.start();

            
            Log.e("YDT", "建立SOCKET连接： " + mSocket.toString());
        }
    }

    /**
     * Runs on this thread with no lock held, so a slow write does not block callers of sendMsg. A
     * failed write is reported to the listener, and the loop moves on to the next message.
     */
    private void doSendMessage(SocketMsg msg)
    {

        if (msg != null)
        {
            try
            {
                byte[] bytes = msg.toBytes();
                Log.e("YDT", "--------------------------------------------------------------------------");
                Log.e("YDT", "SOCKET发送 ：" + bytes.length + "字节");
                Log.e("YDT", "--------------------------------------------------------------------------");
                mDos.write(bytes);
                mDos.flush();
            }
            catch (IOException ex)
            {
                Log.e("YDT", "", ex);
                if (mSocketListener != null)
                {
                    mSocketListener.onWriteError();
                }
            }
        }

    }

    /**
     * Returns false after logging when socketConnect throws, and drops the stream and reader
     * references.
     */
    public boolean startSocket(String socketHostIp, int socketPort)
    {
        try
        {
            socketConnect(socketHostIp, socketPort);
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            Log.e("YDT", "", ex);
            mDis = null;
            mDos = null;
            mSocketReader = null;
        }
        catch (Exception ex)
        {

            Log.e("YDT", "", ex);
            mDis = null;
            mDos = null;
            mSocketReader = null;

        }

        return false;

    }

    /**
     * Discards messages that are still queued. The reader is stopped by its flag and an interrupt,
     * and closing the socket unblocks its pending read. The send loop is woken so that it ends.
     */
    public synchronized void closeSocket()
    {
        // Done first so that the woken send loop finds nothing left to send.
        mMsgs.clear();
        // The reader is told before the socket closes, so the read that the close breaks is not a
        // read error.
        try
        {
            if (mSocketReader != null)
            {
                mSocketReader.setConnectionState(false);
                mSocketReader.interrupt();
            }
        }
        catch (Exception ex)
        {
            Log.e("YDT", "", ex);
        }
        finally
        {
            mSocketReader = null;
        }

        try
        {
            if (mDos != null)
            {
                mDos.close();
            }

        }
        catch (Exception ex)
        {
            Log.e("YDT", "", ex);
        }
        finally
        {
            mDos = null;
        }
        
        
        try
        {
            mSocket.close();
        }
        catch (Exception ex)
        {
            Log.e("YDT", "", ex);
        }
        finally
        {
            mSocket = null;
        }
        // Cleared before the wake-up below, so the send loop sees false once its wait returns and
        // leaves its while loop.
        this.mIsConnected = false;
        synchronized (mMsgs)
        {
            mMsgs.notifyAll();
        }

    }

    @Override
    public void finalize() throws Throwable
    {
        // Closes the socket and ends both loops when the object is collected.
        closeSocket();
        super.finalize();
    }

    @Override
    public void run()
    {

        // Ends when mIsConnected turns false. This check takes no lock, which is why the flag is
        // volatile.
        while (mIsConnected)
        {
            SocketMsg msg;

            synchronized (this)
            {
                if (!mIsConnected)
                {
                    try
                    {
                        this.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                    continue;
                }
            }
            msg = null;
            try
            {

                synchronized (mMsgs)
                {
                    if (mMsgs.size() > 0)
                    {
                        // Taken off under the lock but sent after the lock is released.
                        msg = mMsgs.pop();
                    }
                    else if (mIsConnected)
                    {
                        // The wait releases the mMsgs lock. closeSocket and a read error clear the
                        // flag before they wake it. msg stays null on this pass, and doSendMessage
                        // ignores null.
                        mMsgs.wait();
                    }
                }
                doSendMessage(msg);

            }

            catch (Exception e)
            {
                Log.e("YDT", "", e);
            }

        }
        
    }

    /**
     * Ignores null; notifyAll wakes the send loop if it is waiting on an empty queue.
     */
    public void sendMsg(SocketMsg msg)
    {
        if (msg != null)
        {
            synchronized (mMsgs)
            {
                mMsgs.addLast(msg);
                mMsgs.notifyAll();
            }
        }
    }

    /**
     * Called on the reader thread, so the listener's onData runs there and the next frame is not
     * read until it returns.
     */
    protected void onReceiveData(byte[] data)
    {
        if (mSocketListener != null)
        {
            mSocketListener.onData(data);
        }
    }

    protected void onReadThreadError()
    {
       
        // Runs on the reader thread. The flag is cleared before the notify so the woken send loop
        // exits instead of waiting again; notify is enough because only run waits on mMsgs.
        mIsConnected = false;
        synchronized (mMsgs)
        {
            mMsgs.notify();
        }
        if (mSocketListener != null)
        {
            mSocketListener.onReadError();
        }

    }

}
