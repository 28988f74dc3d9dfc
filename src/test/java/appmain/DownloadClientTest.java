/*
 * Tests DownloadClient and AppVersions.downloadJar against a local HttpServer started on a free
 * port before each test and stopped after it. The handler picks its answer by path, covering
 * redirects, 304 and 404 answers, an echo of the request, a large jar and a body of unknown
 * length; every other path returns DATA with its length.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadClientTest {
  /**
   * Ten thousand zero bytes; only their count matters.
   */
  static final byte[] DATA = new byte[10000];
  HttpServer server;
  /**
   * The handler reads this to build the absolute /moved Location.
   */
  String base;

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      // The request body is read in full, so /echo can answer with its length.
      byte[] body = ex.getRequestBody().readAllBytes();
      if (path.equals("/moved") || path.equals("/moved-308")) {
        // /moved redirects by absolute URL to /chunked, /moved-308 by relative path to /echo.
        ex.getResponseHeaders().add("Location", path.equals("/moved") ? base + "/chunked" : "/echo");
        // Length -1 sends headers only, with no body.
        ex.sendResponseHeaders(path.equals("/moved") ? 302 : 308, -1);
      } else if (path.equals("/unchanged")) {
        ex.sendResponseHeaders(304, -1);
      } else if (path.equals("/missing")) {
        ex.sendResponseHeaders(404, 0);
        ex.getResponseBody().write("no such file".getBytes());
      } else {
        // /echo answers with the method and body length; /big.jar is 30,001,961 bytes, above the
        // 21 MB in a test name.
        byte[] answer = path.equals("/echo") ? (ex.getRequestMethod() + " " + body.length).getBytes()
            : path.equals("/big.jar") ? new byte[30_001_961] : DATA;
        // Length 0 makes HttpServer send /chunked in chunked encoding with no Content-Length, so
        // the client can't know its size.
        ex.sendResponseHeaders(200, path.equals("/chunked") ? 0 : answer.length);
        ex.getResponseBody().write(answer);
      }
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  @Test
  void downloadsWithProgressFollowRedirectsAndReportErrorBodies() throws Exception {
    List<Integer> progress = new CopyOnWriteArrayList<>();
    try (InputStream in = DownloadClient.openUrl(base + "/sized", Collections.emptyMap(), null, "GET", 0, -1, progress::add)) {
      assertEquals(DATA.length, in.available());
      assertEquals(DATA.length, in.readAllBytes().length);
    }
    assertEquals(100, progress.get(progress.size() - 1));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The 302 is followed and /chunked still yields all 10000 bytes.
    DownloadClient.download(base + "/moved", out, Collections.emptyMap(), (InputStream) null, "GET");
    assertEquals(DATA.length, out.size());
    // The 308 is followed as a GET with no body, so /echo answers GET 0.
    assertEquals("GET 0", DownloadClient.downloadString(base + "/moved-308"));
    CodedAppException e = assertThrows(CodedAppException.class, () -> DownloadClient.downloadString(base + "/missing"));
    // The exception message carries both the code and the 404 body text.
    assertTrue(e.getMessage().contains("response code: 404 response text: \"no such file\""), e.getMessage());
  }

  @Test
  void jarOfUnknownSizeDownloadsWithoutNegativeProgress(@TempDir Path dir) throws Exception {
    List<Integer> progress = new CopyOnWriteArrayList<>();
    AppVersions.downloadJar(base + "/chunked", dir.toFile(), progress::add);
    assertEquals(DATA.length, Files.size(dir.resolve("chunked")));
    // Progress must stay at zero or above even with the total unknown.
    assertTrue(progress.stream().allMatch(p -> p >= 0), "negative progress");
  }

  @Test
  void notModifiedAndRedirectedBodyEndInTheirResponseCode() {
    CodedAppException e = assertThrows(CodedAppException.class, () -> DownloadClient.downloadString(base + "/unchanged"));
    assertTrue(e.getMessage().contains("response code: 304"), e.getMessage());
    InputStream body = new BufferedInputStream(new ByteArrayInputStream(DATA));
    // With a POST body this 308 isn't followed; the call fails naming the code.
    e = assertThrows(CodedAppException.class, () -> DownloadClient.download(base + "/moved-308", new ByteArrayOutputStream(), Map.of(), body, "POST"));
    assertTrue(e.getMessage().contains("response code: 308"), e.getMessage());
  }

  @Test
  void jarOver21MbReportsProgressRisingTo100NeverNegative(@TempDir Path dir) throws Exception {
    List<Integer> progress = new CopyOnWriteArrayList<>();
    AppVersions.downloadJar(base + "/big.jar", dir.toFile(), progress::add);
    assertEquals(30_001_961, Files.size(dir.resolve("big.jar")));
    assertTrue(progress.stream().allMatch(p -> p >= 0), "negative progress");
    assertEquals(100, progress.get(progress.size() - 1));
  }

  @Test
  void requestBodyIsSentWithItsLengthAndProgress() {
    List<Object> progress = new CopyOnWriteArrayList<>();
    // Wraps the body with its length of 10000, so reading it while uploading reports progress.
    InputStream body = new BoundedProgressInputStream(new ByteArrayInputStream(DATA), DATA.length, progress::add);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DownloadClient.download(base + "/echo", out, Map.of(), body, "POST");
    // The server sees the method and all 10000 bytes.
    assertEquals("POST " + DATA.length, out.toString());
    assertEquals(100, progress.get(progress.size() - 1));
  }
}
