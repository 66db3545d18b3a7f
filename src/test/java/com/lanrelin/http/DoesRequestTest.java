/*
 * Drives DoesRequest over one MockHttpServletRequest. The tests change the request after wrapping
 * it and see new answers, so each getter reads the request when called. It covers the client IP
 * behind proxies, cookie lookup, the URI before a forward, and the script built by alert.
 */
package com.lanrelin.http;

import static org.junit.jupiter.api.Assertions.*;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;

class DoesRequestTest {

	@Test
	void readsTheClientIpBehindProxies() {
		MockHttpServletRequest req	= new MockHttpServletRequest();
		req.setRemoteAddr("10.0.0.9");
		DoesRequest dr	= new DoesRequest(req);
		assertEquals("10.0.0.9", dr.getIp());
		
		// With a 10.x remote address, the first X-Forwarded-For entry becomes the client IP, and
		// hasIp also finds a later hop.
		req.addHeader("X-Forwarded-For", "203.0.113.7, 10.0.0.1");
		assertEquals("203.0.113.7", dr.getIp());
		assertTrue(dr.hasIp("10.0.0.1"));
		assertFalse(dr.hasIp("192.0.2."));
		
		// 외부 주소에서 직접 온 요청의 헤더는 믿지 않는다
		req.setRemoteAddr("198.51.100.4");
		// Once the remote address is external, both getIp and hasIp ignore the header.
		assertEquals("198.51.100.4", dr.getIp());
		assertFalse(dr.hasIp("10.0.0.1"));
	}

	@Test
	void readsCookiesAndTheOriginalUri() {
		MockHttpServletRequest req	= new MockHttpServletRequest("GET", "/alert");
		DoesRequest dr	= new DoesRequest(req);
		// A missing cookie reads as an empty string, not null.
		assertEquals("", dr.getCookieValue("sid"));
		assertEquals("/alert", dr.getRequestUri());
		
		req.setCookies(new Cookie("a", "1"), new Cookie("sid", "xyz"));
		// The forward attribute takes precedence over the request's own URI.
		req.setAttribute("javax.servlet.forward.request_uri", "/board/list");
		assertEquals("xyz", dr.getCookieValue("sid"));
		assertEquals("/board/list", dr.getRequestUri());
	}

	private static String body(ResponseEntity<?> res) { return (String) res.getBody(); }

	@Test
	void alertMovesAndEscapes() {
		// :BACK, :ROOT and :RELOAD pick fixed moves. A null message drops the alert, a null target
		// drops the move, and empty inputs give an empty body.
		assertEquals("<script>\n\ttop.alert(\"a\");\n\thistory.back();\n</script>", body(DoesRequest.alert("a", ":BACK")));
		assertTrue(body(DoesRequest.alert("a", ":ROOT")).contains("\ttop.location.href = '/';\n"));
		assertTrue(body(DoesRequest.alert("a", ":RELOAD")).contains("\tlocation.reload();\n"));
		assertEquals("<script>\n\tlocation.href = \"/next?a=1\";\n</script>", body(DoesRequest.alert(null, "/next?a=1")));
		assertEquals("<script>\n\ttop.alert(\"only\");\n</script>", body(DoesRequest.alert("only", null)));
		assertEquals("", body(DoesRequest.alert("", "")));
		// Quotes, apostrophes and backslashes are escaped, and < and > become \x3c and \x3e, so
		// the text cannot close the script tag.
		assertTrue(body(DoesRequest.alert("\"x\" 'y' </script>\\", null)).contains("top.alert(\"\\\"x\\\" \\'y\\' \\x3c/script\\x3e\\\\\");"));
	}
}
