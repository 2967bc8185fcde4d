/*
 * Stand-in for the OpenEdge ABL virtual machine (AVM) as a client of the IDE's runtime server
 * (com.daltelin.core.runtime.RuntimeServer / AVMConnection). It is not Progress code and runs no ABL:
 * it connects to the runtime server's port (environment variable OEA_PORT, on this machine), greets
 * with CLIENT:<name> (first argument) and answers every command frame with a frame of the same id.
 * RunWebObject ("<r-code>|<file>.webin") reads the .webin the plug-in wrote and writes <file>.webout:
 * a header, a blank line and a body echoing the request, like a web object printing its environment.
 * Any other command gets an error result. Frames: FE id FD FC len data FB FA (int32 little-endian).
 */
package avm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class StandInAVM {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getenv("OEA_PORT"));
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            write(out, 0, "CLIENT:" + args[0]);
            while (true) {
                int id;
                byte[] data;
                try {
                    expect(in, 0xFE);
                    id = readInt(in);
                    expect(in, 0xFD);
                    expect(in, 0xFC);
                    data = new byte[readInt(in)];
                    in.readFully(data);
                    expect(in, 0xFB);
                    expect(in, 0xFA);
                } catch (EOFException e) {
                    return;
                }
                write(out, id, run(fields(data)));
            }
        }
    }

    /** Command fields by tag: 1 program, 2 parameters, 3 scope, 4 uses-longchar. */
    static Map<Integer, String> fields(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, String> f = new HashMap<>();
        for (int n = b.getInt(); n > 0; n--) {
            int tag = b.getInt();
            byte[] v = new byte[b.getInt()];
            b.get(v);
            f.put(tag, new String(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    static String run(Map<Integer, String> cmd) {
        String program = cmd.get(1);
        if (!"RunWebObject".equals(program)) {
            return "ERROR: unknown command " + program + " in scope " + cmd.get(3);
        }
        String[] p = cmd.get(2).split("\\|", 2);
        try {
            String webin = Files.readString(Path.of(p[1]), StandardCharsets.UTF_8);
            StringBuilder body = new StringBuilder("PROGRAM=").append(p[0]).append("\r\n");
            int pos = 0;
            while (pos < webin.length()) {
                int eol = webin.indexOf("\r\n", pos);
                String[] head = webin.substring(pos, eol).split(" ", 3);
                int len = Integer.parseInt(head[1]);
                String value = webin.substring(eol + 2, eol + 2 + len);
                pos = eol + 2 + len + 2;
                body.append(head[0]).append(' ').append(head[2]).append('=').append(value).append("\r\n");
            }
            String base = p[1].substring(0, p[1].length() - ".webin".length());
            Files.writeString(Path.of(base + ".webout"),
                    "Content-Type: text/plain\r\nX-Web-Object: " + p[0] + "\r\n\r\n" + body, StandardCharsets.UTF_8);
            return base + ".webout";
        } catch (IOException | RuntimeException e) {
            return "ERROR: " + e;
        }
    }

    static void expect(DataInputStream in, int marker) throws IOException {
        int b = in.readUnsignedByte();
        if (b != marker) {
            throw new IOException("bad frame byte " + b + ", expected " + marker);
        }
    }

    static int readInt(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    static void write(OutputStream out, int id, String result) throws IOException {
        byte[] data = result.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        ByteBuffer ints = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(id).putInt(data.length);
        f.write(0xFE);
        f.write(ints.array(), 0, 4);
        f.write(0xFD);
        f.write(0xFC);
        f.write(ints.array(), 4, 4);
        f.write(data);
        f.write(0xFB);
        f.write(0xFA);
        out.write(f.toByteArray());
        out.flush();
    }
}
