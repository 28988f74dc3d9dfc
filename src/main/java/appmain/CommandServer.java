/*
 * Serves a tiny local HTTP endpoint. The constructor binds the first port of the list that accepts
 * a loopback socket, and a background thread accepts connections, one thread each. Each connection
 * passes the path and query of a well-formed GET to the handler and gets an empty 200 or 500
 * answer.
 */
package appmain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Listens on 127.0.0.1 on the first free port of a list and answers each HTTP GET, one thread per
 * connection, with the status its handler gives for the request's path and query.
 */
public class CommandServer {
	final CommandHandler handler;
	ServerSocket serverSocket;

	public CommandServer(int[] ports, CommandHandler handler) {
		this.handler = handler;
		for (int port : ports) {
			try {
				serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				break;
			} catch (IOException e) {
				Log.info("Port " + port + " is not free: " + e.getMessage());
			}
		}
		if (serverSocket == null) {
			Log.warn("No free port for the command server among " + Arrays.toString(ports));
			return;
		}
		Log.info("Command server listening on port " + serverSocket.getLocalPort());
		ThreadUtils.startThreadWithContext("CommandServer-" + serverSocket.getLocalPort(), this::acceptConnections);
	}

	private void acceptConnections() {
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				ThreadUtils.startThreadWithContext("CommandServerRequest", () -> answer(socket));
			} catch (IOException e) {
				Log.error("Command server stopped accepting.", e);
				return;
			}
		}
	}

	private void answer(Socket socket) {
		try (socket) {
			// A ten-second read timeout ends a client that never sends a line with a logged
			// SocketTimeoutException, instead of holding its thread.
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			// For "GET /cmd?x=1 HTTP/1.1" the split gives three parts and the handler gets
			// "/cmd?x=1"; any other shape, or a stream closed before a line, stays an error.
			String[] parts = line == null ? new String[0] : line.split(" ");
			ResponseStatus status = ResponseStatus.error;
			if (parts.length == 3 && parts[0].equals("GET") && parts[2].startsWith("HTTP/")) {
				// Read the headers so the socket closes cleanly after the answer.
				for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) { }
				try {
					status = handler.handle(parts[1]);
				} catch (RuntimeException e) {
					Log.error("Failed to handle request: " + parts[1], e);
				}
			} else {
				Log.warn("Ignoring a request that isn't an HTTP GET: " + line);
			}
			// Only ok becomes 200; error, a handler that threw a RuntimeException, or a malformed
			// request all give 500, always with an empty body.
			String answer = status == ResponseStatus.ok ? "200 OK" : "500 Internal Server Error";
			socket.getOutputStream().write(("HTTP/1.1 " + answer + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			Log.warn("Failed to answer a command server request: " + e);
		}
	}
}
