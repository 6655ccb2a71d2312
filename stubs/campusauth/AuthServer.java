/*
 * Stand-in for the campus Wi-Fi authentication server, written from the packets that
 * QuadafenService builds and reads. It listens on UDP port 61440 of this machine and serves one
 * account: it answers the challenge with a fresh seed and key, checks the user name and the
 * password digest (MD5 of seed + password) of the login packet, answers success with a fresh token
 * or failure with error code 3 (wrong account), and answers the three keep-alive steps, checking
 * what the client echoes of the earlier answers (digest, token, seed, keep-alive id, key, checksum).
 */
package campusauth;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class AuthServer implements Runnable {
    public static final int PORT = 61440;

    private final DatagramSocket socket;
    private final String user;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    private final byte[] seed = new byte[4];
    private final byte[] key = new byte[4];
    private final byte[] token = new byte[16];
    private final byte[] keepAliveSeed = new byte[2];
    private final byte[] keepAliveId = new byte[4];
    private byte[] digest;
    private volatile int keepAliveRounds = 0;

    private AuthServer(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        this.socket = new DatagramSocket(PORT);
    }

    /** Starts the server on a daemon thread for the given account. */
    public static AuthServer start(String user, String password) throws IOException {
        AuthServer server = new AuthServer(user, password);
        Thread thread = new Thread(server, "campusauth");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** Arguments: user name and password (default 1234567890 for both, the app's defaults). */
    public static void main(String[] arguments) throws IOException {
        AuthServer server = new AuthServer(arguments.length > 0 ? arguments[0] : "1234567890",
                arguments.length > 1 ? arguments[1] : "1234567890");
        System.out.println("campus authentication stand-in on UDP port " + PORT);
        server.run();
    }

    public void stop() {
        socket.close();
    }

    /** Keep-alive rounds whose last step was answered. */
    public int keepAliveRounds() {
        return keepAliveRounds;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] answer = answer(Arrays.copyOf(buffer, packet.getLength()));
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or the client went away
            }
        }
    }

    /** The answer to one client packet, or null for a packet that is ignored. */
    private byte[] answer(byte[] packet) {
        if (packet.length == 20 && packet[0] == 0x01) {
            byte[] answer = Arrays.copyOf(packet, 76);
            answer[0] = 0x02;
            random.nextBytes(seed);
            random.nextBytes(key);
            System.arraycopy(seed, 0, answer, 4, 4);
            System.arraycopy(key, 0, answer, 20, 4);
            digest = null;
            return answer;
        }
        if (packet.length == 330 && packet[0] == 0x03) {
            byte[] answer = new byte[45];
            byte[] expected = md5(seed, password.getBytes());
            boolean userMatches = Arrays.equals(Arrays.copyOfRange(packet, 20, 56), Arrays.copyOf(user.getBytes(), 36));
            if (userMatches && Arrays.equals(Arrays.copyOfRange(packet, 4, 20), expected)) {
                digest = expected;
                random.nextBytes(token);
                answer[0] = 0x04;
                System.arraycopy(token, 0, answer, 23, 16);
            } else {
                digest = null;
                answer[0] = 0x05;
                answer[4] = 3;
            }
            return answer;
        }
        if (digest == null) {
            return null;
        }
        if (packet.length == 38 && packet[0] == (byte) 0xFF) {
            if (!Arrays.equals(Arrays.copyOfRange(packet, 1, 17), digest)
                    || !Arrays.equals(Arrays.copyOfRange(packet, 20, 36), token)) {
                return null;
            }
            byte[] answer = new byte[64];
            answer[0] = 0x07;
            answer[6] = packet[36];
            answer[7] = packet[37];
            random.nextBytes(keepAliveSeed);
            System.arraycopy(keepAliveSeed, 0, answer, 28, 2);
            return answer;
        }
        if (packet.length == 40 && packet[0] == 0x07
                && Arrays.equals(Arrays.copyOfRange(packet, 6, 8), keepAliveSeed)) {
            byte[] answer = Arrays.copyOf(packet, 40);
            answer[5] = (byte) (packet[5] + 1);
            if (packet[5] == 1) {
                random.nextBytes(keepAliveId);
            } else if (packet[5] != 3 || !Arrays.equals(Arrays.copyOfRange(packet, 16, 20), keepAliveId)
                    || !Arrays.equals(Arrays.copyOfRange(packet, 24, 28), checksum(packet))
                    || !Arrays.equals(Arrays.copyOfRange(packet, 28, 32), key)) {
                return null;
            } else {
                keepAliveRounds++;
            }
            System.arraycopy(keepAliveId, 0, answer, 16, 4);
            return answer;
        }
        return null;
    }

    /**
     * The check of the second 40-byte step: the first 28 bytes with the key at 24, XORed as
     * 16-bit words (second byte high), times 711, low four bytes first.
     */
    private byte[] checksum(byte[] packet) {
        byte[] head = Arrays.copyOf(packet, 28);
        System.arraycopy(key, 0, head, 24, 4);
        int high = 0;
        int low = 0;
        for (int i = 0; i < head.length; i += 2) {
            high ^= head[i + 1] & 0xFF;
            low ^= head[i] & 0xFF;
        }
        int product = (high << 8 | low) * 711;
        return new byte[] {(byte) product, (byte) (product >> 8), (byte) (product >> 16), (byte) (product >> 24)};
    }

    private static byte[] md5(byte[] first, byte[] second) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(first);
            md5.update(second);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
