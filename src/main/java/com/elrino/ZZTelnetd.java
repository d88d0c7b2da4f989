/*
 * Listens on a fixed port and hands each accepted socket to a new AcceptTelnetClient, looping
 * forever.
 */
package com.elrino;

import java.net.ServerSocket;
import java.net.Socket;

public class ZZTelnetd {
    public static void main(String[] args) throws Exception {
        int port = 5217;
        ServerSocket server = new ServerSocket(port);
        for(;;)  {
            Socket connection = server.accept();
            new AcceptTelnetClient(connection);
        }
    }
}
