package com.elrino;

import java.net.ServerSocket;
import java.net.Socket;

public class ZZTelnetd {
    public static void main(String[] ar) throws Exception {
        int port = 5217;
        ServerSocket server = new ServerSocket(port);
        // Loops without exit. Each accepted socket is passed to AcceptTelnetClient and not
        // referenced here again.
        for(;;)  {
            Socket connection = server.accept();
            @SuppressWarnings("unused")
			AcceptTelnetClient atc = new AcceptTelnetClient(connection);
        }
    }
}
