package stubs.server;

import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import www.dittor.chat.Pbuser;

/**
 * A bare client of the frame protocol, for tests: another user beside the app, on its own socket.
 */
public class Peer implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private int seq;
    /** Events read while waiting for a reply. */
    public final Deque<Frame> events = new ArrayDeque<>();

    public Peer(String host, int port) throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** Signs in by uid and password, as the app's uid+password login does. */
    public Pbuser.LoginResponse signIn(long uid, String password) throws IOException {
        int tm = (int) (System.currentTimeMillis() / 1000);
        return login(Pbuser.Login.newBuilder().setTm(tm).setLogintype(Pbuser.LoginTypes.LT_UID_PASSWD)
                .setUidpasswd(Pbuser.UidPasswdLogin.newBuilder().setUid(uid)
                        .setPasswd(Store.md5(tm + "Token" + Store.md5(password)))).build());
    }

    public Pbuser.LoginResponse login(Pbuser.Login login) throws IOException {
        return Pbuser.LoginResponse.parseFrom(call(257, login));
    }

    /** Sends a request and returns the body of its reply; events read meanwhile are kept in events. */
    public byte[] call(int cmd, MessageLite msg) throws IOException {
        int id = send(cmd, msg);
        for (Frame f = read(); ; f = read()) {
            if (f.flags != 1) {
                events.add(f);
            } else if (f.seq == id) {
                return f.body;
            }
        }
    }

    /** The first event of that command, kept or read from the socket. */
    public Frame event(int cmd) throws IOException {
        for (Iterator<Frame> it = events.iterator(); it.hasNext(); ) {
            Frame f = it.next();
            if (f.cmd == cmd) {
                it.remove();
                return f;
            }
        }
        for (Frame f = read(); ; f = read()) {
            if (f.cmd == cmd && f.flags != 1) {
                return f;
            }
            events.add(f);
        }
    }

    public int send(int cmd, MessageLite msg) throws IOException {
        byte[] body = msg.toByteArray();
        out.writeShort(Frame.HEADER + body.length);
        out.writeShort(Frame.MAGIC);
        out.writeShort(1);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(++seq);
        out.writeInt(cmd);
        out.write(body);
        out.flush();
        return seq;
    }

    public Frame read() throws IOException {
        int len = in.readUnsignedShort();
        in.readInt();
        int type = in.readUnsignedByte();
        int flags = in.readUnsignedByte();
        int id = in.readInt();
        int cmd = in.readInt();
        byte[] body = new byte[len - Frame.HEADER];
        in.readFully(body);
        return new Frame(type, flags, id, cmd, body);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
