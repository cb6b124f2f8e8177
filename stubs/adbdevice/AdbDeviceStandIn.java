/*
 * Accepts ADB-over-TCP clients on a free loopback port. Its accept thread answers each header in
 * serve and adds each shell command to a thread-safe list that tests read through getCommands.
 */
package adbdevice;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for an Android device with ADB over TCP enabled. It listens on 127.0.0.1 and speaks
 * just enough of the ADB wire protocol for one shell command per stream: it answers CNXN with
 * CNXN (no AUTH, so every key is accepted), answers OPEN("shell:...") with OKAY, records the
 * command and closes the stream with CLSE. Nothing is executed and no output is written. Other
 * services are refused with CLSE.
 *
 * A message is a 24-byte little-endian header (command, arg0, arg1, payload length, payload
 * checksum = sum of the payload bytes, magic = command ^ 0xffffffff) followed by the payload.
 */
public class AdbDeviceStandIn implements Closeable {
    static final int CMD_CNXN = 0x4e584e43;
    static final int CMD_OPEN = 0x4e45504f;
    static final int CMD_OKAY = 0x59414b4f;
    static final int CMD_CLSE = 0x45534c43;
    static final int VERSION = 0x01000000;
    static final int MAX_DATA = 4096;

    /**
     * Pause before answering OPEN and before closing the stream, as a device takes time to start
     * and run the command. The client waits for the OKAY only after sending OPEN and checks the
     * stream state only after waking, so answers that arrive at once can be missed.
     */
    static final long RESPONSE_DELAY_MS = 50;

    private final ServerSocket serverSocket;
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private int lastRemoteId;

    public AdbDeviceStandIn() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(this::acceptLoop, "AdbDeviceStandIn");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * The shell commands received so far, without the "shell:" prefix, in order.
     */
    public List<String> getCommands() {
        return commands;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            // Serves one connection at a time, so a second client waits until the first leaves; an
            // adbd serves several connections at once.
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException | InterruptedException e) {
                // the client left, or the stand-in was closed
            }
        }
    }

    /**
     * Handles one client connection until it is closed.
     */
    private void serve(Socket socket) throws IOException, InterruptedException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] header = new byte[24];
        while (true) {
            in.readFully(header);
            ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int command = buffer.getInt();
            int arg0 = buffer.getInt();
            buffer.getInt();
            byte[] payload = new byte[buffer.getInt()];
            in.readFully(payload);

            if (command == CMD_CNXN) {
                write(out, CMD_CNXN, VERSION, MAX_DATA, "device::\0".getBytes(StandardCharsets.UTF_8));
            } else if (command == CMD_OPEN) {
                // arg0 is the client's id for the stream; the payload is the NUL-terminated
                // service name
                String service = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                int remoteId = ++lastRemoteId;
                Thread.sleep(RESPONSE_DELAY_MS);
                if (service.startsWith("shell:")) {
                    write(out, CMD_OKAY, remoteId, arg0, null);
                    commands.add(service.substring("shell:".length()));
                    Thread.sleep(RESPONSE_DELAY_MS);
                    write(out, CMD_CLSE, remoteId, arg0, null);
                } else {
                    write(out, CMD_CLSE, 0, arg0, null);
                }
            }
            // OKAY and CLSE from the client need no answer
        }
    }

    private static void write(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int length = payload == null ? 0 : payload.length;
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum += payload[i] & 0xff;
        }
        ByteBuffer buffer = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(command).putInt(arg0).putInt(arg1).putInt(length).putInt(checksum).putInt(command ^ 0xffffffff);
        if (payload != null) {
            buffer.put(payload);
        }
        out.write(buffer.array());
        out.flush();
    }
}
