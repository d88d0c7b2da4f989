package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;

/** ZZTelnetd as started from the README: two clients at once, one opening with negotiation. */
public class ZZTelnetdTest {
    static Socket connect() throws Exception {
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("localhost", 5217);
                s.setSoTimeout(10000);
                return s;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    static void send(Socket s, String text) throws IOException {
        s.getOutputStream().write(text.getBytes("ISO-8859-1"));
    }

    static String line(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) break;
            sb.append((char) b);
        }
        return sb.toString();
    }

    @Test
    public void twoClientsRunShellCommands() throws Exception {
        Thread daemon = new Thread(() -> {
            try {
                ZZTelnetd.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        daemon.setDaemon(true);
        daemon.start();
        Socket a = connect(), b = connect();
        assertTrue("ZZTelnetd itself holds the port", daemon.isAlive());
        // b: IAC DO ECHO, IAC WILL NAWS, IAC SB NAWS 0 80 0 24 IAC SE, then a command
        send(b, "\377\375\001\377\373\037\377\372\037\000\120\000\030\377\360echo B$((6*8))\r\n");
        send(a, "echo A$((6*7))\r\n");
        assertEquals("A42", line(a));
        assertEquals("B48", line(b));
        // exit ends the shell, which closes the connection; the other client still works
        send(a, "exit\r\n");
        assertEquals(-1, a.getInputStream().read());
        send(b, "echo still\r\nexit\r\n");
        assertEquals("still", line(b));
        assertEquals(-1, b.getInputStream().read());
        a.close();
        b.close();
    }
}
