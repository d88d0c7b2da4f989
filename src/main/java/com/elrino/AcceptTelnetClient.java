package com.elrino;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Serves one telnet client accepted by ZZTelnetd: runs /bin/sh with plain pipes (no pty),
 * passes the client's bytes to the shell with telnet negotiation removed and its output back.
 */
class AcceptTelnetClient extends Thread {
	static final int IAC = 255, SE = 240, SB = 250, WILL = 251, DONT = 254;

	final Socket socket;
	Process shell;

	AcceptTelnetClient(Socket socket) {
		this.socket = socket;
		start();
	}

	@Override
	public void run() {
		try {
			String dir = System.getProperty("user.home");
			if (dir == null || !new File(dir).isDirectory())
				dir = System.getProperty("user.dir");
			ProcessBuilder pb = new ProcessBuilder("/bin/sh");
			pb.directory(new File(dir));
			pb.redirectErrorStream(true);
			shell = pb.start();
		} catch (IOException e) {
			close();
			return;
		}

		// Shell output goes back to the client; the socket is closed when the shell ends.
		Thread out = new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = shell.getInputStream();
					OutputStream os = socket.getOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
						os.flush();
					}
				} catch (IOException e) {
				}
				close();
			}
		};
		out.start();

		// Client input goes to the shell's stdin.
		try {
			InputStream in = socket.getInputStream();
			OutputStream os = shell.getOutputStream();
			byte[] buf = new byte[4096];
			byte[] res = new byte[4096];
			// 0 data, 1 after IAC, 2 option byte to skip, 3 in SB, 4 IAC inside SB
			int state = 0;
			boolean cr = false;
			int n;
			while ((n = in.read(buf)) > 0) {
				int m = 0;
				for (int i = 0; i < n; i++) {
					int b = buf[i] & 0xff;
					switch (state) {
					case 1:
						if (b == IAC) {
							state = 0;
							break;
						}
						state = b == SB ? 3 : (b >= WILL && b <= DONT) ? 2 : 0;
						continue;
					case 2:
						state = 0;
						continue;
					case 3:
						if (b == IAC)
							state = 4;
						continue;
					case 4:
						state = b == SE ? 0 : 3;
						continue;
					default:
						if (b == IAC) {
							state = 1;
							continue;
						}
					}
					// b is a data byte here
					if (cr && (b == '\n' || b == 0)) {
						cr = false;
						continue;
					}
					cr = b == '\r';
					res[m++] = (byte) (cr ? '\n' : b);
				}
				if (m > 0) {
					os.write(res, 0, m);
					os.flush();
				}
			}
		} catch (IOException e) {
		}
		close();
	}

	synchronized void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		if (shell != null)
			shell.destroy();
	}
}
