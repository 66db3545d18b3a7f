/*
 * Sends a text file and a 200,000-byte MP4 through /t/down and /t/view. Each case runs twice: once
 * from a file path, once from a URL served by a local HttpServer with the same bytes. Requests go
 * through TestRestTemplate with chosen User-Agent and Range headers. One final MockMvc request
 * reads exactly what was written to the response.
 */
package com.lanrelin.file.down;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** CallerCTR의 /t/down, /t/view 핸들러가 Downloader, Viewer로 전송한다 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class DownViewTest {
	/**
	 * iOS 12 agent; the download test expects no Content-Disposition and a text/plain type for it.
	 */
	static final String IOS12	= "Mozilla/5.0 (iPhone; CPU iPhone OS 12_0 like Mac OS X) Version/12.0 Mobile/15E148 Safari/604.1";
	/**
	 * iOS 17 agent; used for the range requests on the video.
	 */
	static final String IOS17	= "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) Version/17.0 Mobile/15E148 Safari/604.1";
	static final byte[] TEXT	= "hello, 안녕".getBytes(StandardCharsets.UTF_8);
	/**
	 * Padded to 200,000 bytes so that a range can lie far past whatever was read ahead for MIME
	 * detection.
	 */
	static final byte[] MP4		= Arrays.copyOf(new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'}, 200_000);

	@TempDir static File dir;
	static HttpServer server;
	static File text, mp4;
	@Autowired TestRestTemplate http;
	@Autowired MockMvc mvc;

	@BeforeAll
	static void serve() throws Exception {
		text	= new File(dir, "a.txt");
		mp4		= new File(dir, "v.mp4");
		// Fills the padding with a varying pattern. A range read from the wrong offset would then
		// not match.
		for (int i = 24; i < MP4.length; i++) MP4[i] = (byte) (i % 251);
		Files.write(text.toPath(), TEXT);
		Files.write(mp4.toPath(), MP4);
		
		// Port 0 lets the system choose a free port; url() reads it back.
		server	= HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body	= ex.getRequestURI().getPath().endsWith(".mp4") ? MP4 : TEXT;
			// Giving the exact length sends a Content-Length with each response.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() { server.stop(0); }

	private static String url(String name) { return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name; }

	private ResponseEntity<byte[]> get(String uri, String agent, String range) {
		HttpHeaders headers	= new HttpHeaders();
		if (agent != null) headers.set("User-Agent", agent);
		if (range != null) headers.set("Range", range);
		// The map fills the {f}, {u}, {v} and {vu} placeholders in the URI. Placeholders a URI
		// lacks are simply unused.
		return http.exchange(uri, HttpMethod.GET, new HttpEntity<>(headers), byte[].class,
				Map.of("f", text.getPath(), "u", url("a.txt"), "v", mp4.getPath(), "vu", url("v.mp4")));
	}

	@Test
	void downloadsAFileOrAUrlAsAnAttachment() throws Exception {
		// Only the Korean part is percent-encoded. " 1.txt" is appended raw, so the expected
		// header keeps a literal space.
		String name	= URLEncoder.encode("보고서", "utf-8");
		for (String uri : new String[] {"/t/down?f={f}&n=보고서 1.txt", "/t/down?u={u}&n=보고서 1.txt"}) {
			ResponseEntity<byte[]> res	= get(uri, null, null);
			assertEquals("attachment; filename*=UTF-8''" + name + " 1.txt;", res.getHeaders().getFirst("Content-Disposition"));
			assertArrayEquals(TEXT, res.getBody());
		}
		
		// For the iOS 12 agent the file is served inline, with no Content-Disposition and a
		// text/plain type.
		ResponseEntity<byte[]> ios	= get("/t/down?f={f}&n=a.txt", IOS12, null);
		assertNull(ios.getHeaders().getFirst("Content-Disposition"));
		assertEquals("text/plain", ios.getHeaders().getContentType().toString());
		assertArrayEquals(TEXT, ios.getBody());
		
		// With neither f nor u, the n value is written as the body.
		assertEquals("실패", new String(get("/t/down?n=실패", null, null).getBody(), StandardCharsets.UTF_8));
	}

	@Test
	void viewsAFileOrAUrlWithItsMimeType() {
		for (String uri : new String[] {"/t/view?f={f}", "/t/view?u={u}"}) {
			ResponseEntity<byte[]> res	= get(uri, null, null);
			assertEquals("text/plain", res.getHeaders().getContentType().toString());
			assertArrayEquals(TEXT, res.getBody());
		}
	}

	@Test
	void servesAVideoToIosByRange() throws Exception {
		for (String uri : new String[] {"/t/view?f={v}", "/t/view?u={vu}"}) {
			// bytes=2-5 is inclusive, giving 4 bytes, hence copyOfRange up to 6. The total 200000
			// appears after the slash.
			ResponseEntity<byte[]> part	= get(uri, IOS17, "bytes=2-5");
			assertEquals(206, part.getStatusCodeValue(), uri);
			assertEquals("bytes 2-5/200000", part.getHeaders().getFirst("Content-Range"));
			assertArrayEquals(Arrays.copyOfRange(MP4, 2, 6), part.getBody());
			// MIME 탐지로 버퍼에 읽힌 양보다 먼 위치
			assertArrayEquals(Arrays.copyOfRange(MP4, 150_000, 150_004), get(uri, IOS17, "bytes=150000-150003").getBody(), uri);
			
			// A range starting past the end gives 416, with the total size in Content-Range.
			ResponseEntity<byte[]> none	= get(uri, IOS17, "bytes=300000-300001");
			assertEquals(416, none.getStatusCodeValue());
			assertEquals("bytes */200000", none.getHeaders().getFirst("Content-Range"));
		}
		// 응답에 쓰이는 것은 요청 범위뿐
		byte[] written	= mvc.perform(MockMvcRequestBuilders.get("/t/view").param("u", url("v.mp4"))
				.header("User-Agent", IOS17).header("Range", "bytes=2-5")).andReturn().getResponse().getContentAsByteArray();
		// Only the 4 requested bytes reach the response body, not the whole video.
		assertArrayEquals(Arrays.copyOfRange(MP4, 2, 6), written);
	}
}
