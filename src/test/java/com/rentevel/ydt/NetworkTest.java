/*
 * Tests the network layer against a real loopback server socket. SocketWriterThread connects,
 * sends frames and reads them back, while the Client listener collects what arrives and marks read
 * errors. SocketMsg's byte layout and its rejection of bad input are pinned byte by byte.
 * SocketEventDispatcher's listener rules, YdtAPI request building and UserDataItem.fromProto are
 * checked as well. Every wait has a timeout, so a hang fails the test instead of blocking the run.
 */
package com.rentevel.ydt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentevel.framework.a.model.WeaverRequest;
import com.rentevel.ydt.activity.RulesActivity;
import com.rentevel.ydt.logic.ServerEventListener;
import com.rentevel.ydt.logic.SocketEventDispatcher;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.rentevel.ydt.proto.Protocol;
import com.rentevel.ydt.socket.SocketListener;
import com.rentevel.ydt.socket.SocketMsg;
import com.rentevel.ydt.socket.SocketWriterThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/** The network layer: frames over TCP, server events, online-service requests, users from the protocol. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Queues each frame the writer's reader delivers, as its bytes without the length prefix. The
     * latch opens on the first read error; write errors are ignored.
     */
    private static class Client implements SocketListener {
        final BlockingQueue<byte[]> mData = new LinkedBlockingQueue<byte[]>();
        final CountDownLatch mReadError = new CountDownLatch(1);
        /**
         * Each client owns one writer, which is also a Thread, as getState, join and isAlive below
         * show.
         */
        final SocketWriterThread mWriter = new SocketWriterThread(this);

        public void onData(byte[] data) {
            mData.add(data);
        }

        public void onReadError() {
            mReadError.countDown();
        }

        public void onWriteError() {
        }
    }

    /**
     * Reads one frame the way the client writes it: a big-endian int length from
     * DataInputStream.readInt, then that many bytes for fromBytes to parse.
     */
    private static SocketMsg readFrame(Socket peer) throws Exception {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return SocketMsg.fromBytes(frame);
    }

    @Test
    public void framesCrossBothWaysOnEveryConnectionAndTheServerCloseIsReported() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Three hundred connections in a row catch a connect or teardown that fails only now
            // and then; each must finish within the timeouts.
            for (int i = 0; i < 300; i++) {
                Client client = new Client();
                // startSocket returns true once it has connected to the port the server chose on
                // loopback.
                assertTrue(client.mWriter.startSocket("127.0.0.1", server.getLocalPort()));
                client.mWriter.sendMsg(SocketMsg.create(i, 2, "hi".getBytes(UTF_8)));
                try (Socket peer = server.accept()) {
                    peer.setSoTimeout(5000);
                    SocketMsg sent = readFrame(peer);
                    assertEquals(i, sent.getMsgId());
                    assertEquals(2, sent.getMsgType());
                    assertEquals("hi", new String(sent.getBody(), UTF_8));

                    // toBytes includes the 4-byte length, so this raw write is one whole frame for
                    // the client's reader.
                    peer.getOutputStream().write(SocketMsg.create(7, 8, "yo".getBytes(UTF_8)).toBytes());
                    // poll returns null after 5 s, and fromBytes(null) is null, so a lost frame
                    // fails here with a NullPointerException on getMsgId.
                    SocketMsg received = SocketMsg.fromBytes(client.mData.poll(5, SECONDS));
                    assertEquals(7, received.getMsgId());
                    assertEquals("yo", new String(received.getBody(), UTF_8));
                }
                // Closing peer at the end of the try block ends the client's input stream, which
                // must be reported as a read error.
                assertTrue(client.mReadError.await(5, SECONDS));
            }
        }
    }

    @Test
    public void aNegativeFrameLengthOrAResetIsAReadErrorAndClosingFromTheClientIsNot() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Client bad = new Client();
            bad.mWriter.startSocket("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                // A length of -1 cannot size a frame, and the reader reports a read error.
                new DataOutputStream(peer.getOutputStream()).writeInt(-1);
                assertTrue(bad.mReadError.await(5, SECONDS));
            }

            Client reset = new Client();
            reset.mWriter.startSocket("127.0.0.1", server.getLocalPort());
            Socket resetting = server.accept();
            // Linger on with a timeout of 0 makes close send a TCP reset instead of an orderly
            // close; this too must count as a read error.
            resetting.setSoLinger(true, 0);
            resetting.close();
            assertTrue(reset.mReadError.await(5, SECONDS));

            Client closing = new Client();
            closing.mWriter.startSocket("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                // Polls until the writer thread is WAITING, so the close below reaches it idle and
                // not during connect.
                while (closing.mWriter.getState() != Thread.State.WAITING) {
                    Thread.sleep(10);
                }
                closing.mWriter.closeSocket();
                peer.setSoTimeout(5000);
                // read returning -1 on the server side shows that the client closed its end.
                assertEquals(-1, peer.getInputStream().read());
                // A close the client asked for gives no read error within 500 ms, and the thread
                // ends within 5 s.
                assertFalse(closing.mReadError.await(500, MILLISECONDS));
                closing.mWriter.join(5000);
                assertFalse(closing.mWriter.isAlive());
            }
        }
        // Nothing can be connected to on port 0, so startSocket returns false.
        assertFalse(new Client().mWriter.startSocket("127.0.0.1", 0));
    }

    @Test
    public void framesCarryLengthVersionIdTypeAndBodyAndBadOnesParseToNull() {
        // The expected bytes are the length 0,0,0,11, then a byte 7, the id 1,2,3,4 big-endian,
        // the type 0,0,0,5 and the body 9,8. The 11 counts everything after the length: 1 + 4 + 4
        // + 2 = 11.
        byte[] frame = SocketMsg.create(0x01020304, 5, new byte[] {9, 8}).toBytes();
        assertArrayEquals(new byte[] {0, 0, 0, 11, 7, 1, 2, 3, 4, 0, 0, 0, 5, 9, 8}, frame);

        // Nine bytes make a header with no body, giving id 1 and an empty body. A first byte of 6
        // instead of 7, a frame shorter than a header, and null all parse to null.
        SocketMsg headerOnly = SocketMsg.fromBytes(new byte[] {7, 0, 0, 0, 1, 0, 0, 0, 2});
        assertEquals(1, headerOnly.getMsgId());
        assertEquals(0, headerOnly.getBody().length);
        assertNull(SocketMsg.fromBytes(new byte[] {6, 0, 0, 0, 1, 0, 0, 0, 2}));
        assertNull(SocketMsg.fromBytes(new byte[] {7, 0, 0}));
        assertNull(SocketMsg.fromBytes(null));
    }

    @Test
    public void theDispatcherTellsEachListenerOnceUntilItIsRemovedEvenByItself() {
        final List<Object> events = new ArrayList<Object>();
        ServerEventListener listener = new ServerEventListener() {
            public void onUserStatusChange(int newStatus) {
                events.add(newStatus);
            }

            public void onGameStatusChange(GameDataItem game) {
                events.add(game);
            }
        };
        // once is added first and removes itself during its first call. listener is added twice
        // but still records each event only once.
        final SocketEventDispatcher dispatcher = new SocketEventDispatcher("events");
        ServerEventListener once = new ServerEventListener() {
            public void onUserStatusChange(int newStatus) {
                events.add("once");
                dispatcher.removeListener(this);
            }

            public void onGameStatusChange(GameDataItem game) {
            }
        };
        dispatcher.addListener(once);
        dispatcher.addListener(listener);
        dispatcher.addListener(listener);
        GameDataItem game = new GameDataItem();
        dispatcher.notifySocketConnected();
        dispatcher.notifySocketDisconnected();
        dispatcher.notifyUserStatusChange(5);
        dispatcher.notifyGameStatusChange(game);
        dispatcher.removeListener(listener);
        dispatcher.notifyUserStatusChange(6);
        // Trace: connect reaches once, which records "once" and leaves, and listener records -1.
        // Disconnect arrives as 0, then 5 and the game. After listener is removed, 6 reaches
        // nobody.
        assertEquals(List.of("once", -1, 0, 5, game), events);
    }

    @Test
    public void requestsCarryTheirUriAndParametersAndDestroyRemovesTheListener() {
        // Parameters print in insertion order. gameList takes longitude first: its 1 becomes
        // longitude=1.0 and its 2 becomes latitude=2.0, both printed as doubles.
        WeaverRequest login = YdtAPI.userLogin(2, "u1", "t1", null);
        assertEquals("ydt://logic/user_login", login.getUri().toString());
        assertEquals("{log_type=2, user_id=u1, token=t1}", login.getParameters().toString());
        assertEquals("{latitude=2.0, longitude=1.0}", YdtAPI.gameList(1, 2, null).getParameters().toString());
        assertEquals("ydt://logic/tcp_quit_game", YdtAPI.tcpQuitGame(null).getUri().toString());

        // Destroying a RulesActivity logs a remove_listener request naming that screen under the
        // WeaverService tag; only the last entry is checked, since setup logs earlier ones.
        RulesActivity screen = Robolectric.buildActivity(RulesActivity.class).setup().destroy().get();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WeaverService");
        assertEquals("ydt://logic/remove_listener {server_listener=" + screen + "}", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void aUserIsMadeFromTheProtocol() {
        // Each protocol field maps to its getter: id, name, picture URL and money.
        UserDataItem user = UserDataItem.fromProto(Protocol.User.newBuilder().setUserId(42)
                .setUserName("阿明").setUserPicUrl("http://pic").setMoney(15).build());
        assertEquals(42, user.getUserId());
        assertEquals("阿明", user.getName());
        assertEquals("http://pic", user.getPicUrl());
        assertEquals(15, user.getMoney());
    }
}
