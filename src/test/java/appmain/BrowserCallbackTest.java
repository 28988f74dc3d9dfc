package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class BrowserCallbackTest {

  @Test
  void callbackListenerAnswersOkUntilTheRecordingIsDoneAndErrorForGarbledRequests() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    new CommandServer(new int[] {port}, new BrowserRequestHandler());
    String ok = "HTTP/1.1 200 OK";
    String error = "HTTP/1.1 500 Internal Server Error";
    assertEquals(ok, ask(port, "GET /?wr=w1&hold=2 HTTP/1.1"));
    System.setProperty("som-recording-done-w1", "true");
    assertEquals(error, ask(port, "GET /?wr=w1&hold=2 HTTP/1.1"));
    assertEquals(error, ask(port, "GET /?wr=w2&hold=soon HTTP/1.1"));
    assertEquals(error, ask(port, "\u0001garbled"));
    assertEquals(ok, ask(port, "GET /?wr=w2 HTTP/1.1"));
  }

  private static String ask(int port, String requestLine) throws Exception {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      socket.getOutputStream().write((requestLine + "\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
      return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }
  }
}
