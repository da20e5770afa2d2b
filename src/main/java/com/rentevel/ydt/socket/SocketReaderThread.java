package com.rentevel.ydt.socket;

import com.rentevel.framework.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads length-prefixed frames from the socket and passes each frame to the writer thread.
 */
public class SocketReaderThread extends Thread
{
    private final SocketWriterThread mRelativeSocketWriter;
    private volatile boolean mState;
    private DataInputStream mDis;

    public SocketReaderThread(SocketWriterThread relativeWriter, InputStream is)
    {
        mState = true;

        mRelativeSocketWriter = relativeWriter;
        mDis = new DataInputStream(is);
    }

    public boolean getConnectionState()
    {
        return mState;
    }

    @Override
    public void run()
    {
        // Loops until setConnectionState(false) is called, end of stream is reached, or a negative
        // length, another I/O error or an Error arrives. Other exceptions are logged and the loop
        // continues.
        while (mState)
        {        
            try
            {
                // The frame length is a 4-byte big-endian int, as written by SocketMsg.toBytes.
                int length = mDis.readInt();
                if (length < 0)
                {
                    Log.e("YDT", "Invalid frame length: " + length);
                    break;
                }
                byte[] result = readFrame(length);
                // Checked again after the blocking read, so a frame that arrives after shutdown is
                // dropped.
                if (mState)
                {
                    Log.e("YDT", "--------------------------------------------------------------------------");
                    Log.e("YDT", "SOCKET接收：" + result.length + "字节");
                    Log.e("YDT", "--------------------------------------------------------------------------");
                    mRelativeSocketWriter.onReceiveData(result);
                }
            }
            catch (EOFException ex)
            {
                break;
            }
            catch (IOException e)
            {
                Log.e("YDT", "", e);
                break;
            }
            catch (Exception e)
            {
                Log.e("YDT", "", e);
            }
            catch (Error e)
            {
                Log.e("YDT", "", e);
                break;
            }
            
        }

        // The stream is closed on every exit from the loop. A loop that ended by itself (end of
        // stream, a negative length, an I/O error, an Error) is reported to the writer; one that
        // was told to stop is not.
        stopReceive();
        if (mState)
        {
            mRelativeSocketWriter.onReadThreadError();
        }
    }

    public void setConnectionState(boolean state)
    {
        mState = state;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192 bytes. The initial buffer is capped so
     * a large declared length does not allocate up front. End of stream before the frame is
     * complete throws EOFException.
     */
    private byte[] readFrame(int length) throws IOException
    {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0)
        {
            int n = mDis.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0)
            {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    private void stopReceive()
    {
        try
        {
            if (mDis != null)
            {
                mDis.close();
            }
        }
        catch (IOException ioe)
        {
            Log.e("YDT", "", ioe);
        }
        finally
        {
            mDis = null;
        }
    }

    @Override
    public void finalize()
    {
        mState = false;
        stopReceive();
        this.interrupt();
    }
}
