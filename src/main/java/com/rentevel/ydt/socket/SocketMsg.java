/*
 * Encodes and decodes one socket protocol message: a version byte, an int message id, an int
 * message type and a raw body. toBytes prefixes the whole frame with its length for sending.
 * fromBytes parses a frame that starts at the version byte, which is what SocketReaderThread
 * delivers once it has consumed the length. Both methods log failures and return null instead of
 * throwing.
 */
package com.rentevel.ydt.socket;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SocketMsg
{
    /**
     * Written as the version byte; fromBytes rejects frames whose first byte is not this same
     * value.
     */
    private final int version = 0x07;
    private int msgId;
    private int msgType;
    private byte[] body;

    public SocketMsg()
    {
        super();
    }

    /**
     * msgType keeps its default of 0 with this constructor.
     */
    public SocketMsg(int msgId, byte[] body)
    {
        super();
        this.msgId = msgId;
        this.body = body;
    }

    public int getMsgId()
    {
        return msgId;
    }

    public void setMsgId(int msgId)
    {
        this.msgId = msgId;
    }

    public byte[] getBody()
    {
        return body;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }

    public int getVersion()
    {
        return version;
    }

    public int getMsgType()
    {
        return msgType;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }
    
    public static final SocketMsg create(int msgId, int msgType, byte[] body) {
        SocketMsg msg = new SocketMsg();
        msg.setMsgId(msgId);
        msg.setMsgType(msgType);
        msg.setBody(body);
        return msg;

    }
    
    public static final SocketMsg fromBytes(byte[] bytes)
    {
        if (bytes == null) { return null; }

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);

        try
        {
            SocketMsg msg = new SocketMsg();
            // A wrong version throws, and the catch below turns that into a logged null result. A
            // frame shorter than the 9 header bytes ends in EOFException with the same outcome.
            if (dis.readByte() != 0x07)
            {
                throw new IllegalArgumentException("Got an unexpected protocol version!");
            }
            msg.setMsgId(dis.readInt());
            msg.setMsgType(dis.readInt());
            // For a ByteArrayInputStream, available() is exactly what is left after the header, so
            // the body takes the rest of the frame and is empty, not null, when nothing follows.
            byte[] body = new byte[dis.available()];
            dis.read(body);
            msg.setBody(body);
            return msg;
        }
        catch (Exception ex)
        {
            Log.e("YDT", "", ex);
            return null;
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch (IOException ex)
            {
                Log.e("YDT", "", ex);
            }
            try
            {
                bais.close();
            }
            catch (IOException ex)
            {
                Log.e("YDT", "", ex);
            }
        }
    }

    public final byte[] toBytes()
    {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            // Frame: length (header of 9 bytes plus body), version, message id, message type, body
            dos.writeInt(getBody() == null ? 9 : (getBody().length + 9));
            dos.writeByte(getVersion());
            dos.writeInt(getMsgId());
            dos.writeInt(getMsgType());
            if (getBody() != null) { dos.write(getBody()); }
            return baos.toByteArray();
        }
        catch (Exception ex)
        {
            Log.e("YDT", "", ex);
        }
        finally
        {
            try
            {
                dos.close();
            }
            catch (IOException ex)
            {
                Log.e("YDT", "", ex);
            }
            try
            {
                baos.close();

            }
            catch (IOException ex)
            {

                Log.e("YDT", "", ex);
            }
        }
        // Reached only when a write above threw; the caller gets null instead of bytes.
        return null;
    }
}
