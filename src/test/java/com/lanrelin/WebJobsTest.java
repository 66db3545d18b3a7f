/*
 * Boots the whole application on a random port and drives it through the CallerCTR handlers.
 * TestRestTemplate sends real HTTP through the embedded server's filters. MockMvc is used where a
 * session, forwarded URL, view name or model must be inspected. Output capture lets a test match a
 * line logged by the method filter.
 */
package com.lanrelin;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.lanrelin.aspect.DeviceCheckAspect;
import com.lanrelin.aspect.ViewCountAspect;
import com.lanrelin.biz.controller.AlertCTR;
import com.lanrelin.biz.controller.DtmCTR;
import com.lanrelin.config.filter.HttpMethodFilter;
import com.lanrelin.config.filter.LucyXSSFilter;
import com.lanrelin.exception.HibernateAdviceCTR;
import com.lanrelin.exception.SqlViolationCTR;
import com.lanrelin.exception.ajax.AjaxAdviceCTR;
import com.lanrelin.exception.validation.ValidAdviceCTR;
import com.lanrelin.http.DoesRequest;
import com.lanrelin.util.ContextPath;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class WebJobsTest {
	@Autowired ApplicationContext ctx;
	@Autowired TestRestTemplate http;
	@Autowired MockMvc mvc;

	@Test
	void startsWithEveryPartAndServesTheDeviceCheckPage() {
		// getBean throws when no bean of the type exists, so a missing part fails here before
		// assertNotNull runs.
		for (Class<?> c : List.of(DeviceCheckAspect.class, ViewCountAspect.class, AlertCTR.class, DtmCTR.class,
				HttpMethodFilter.class, LucyXSSFilter.class, HibernateAdviceCTR.class, SqlViolationCTR.class,
				AjaxAdviceCTR.class, ValidAdviceCTR.class, DoesRequest.class, ContextPath.class))
			assertNotNull(ctx.getBean(c));
		
		ResponseEntity<String> res	= http.getForEntity("/dtm/ask", String.class);
		assertEquals(200, res.getStatusCodeValue());
		// The second fragment pins the exact tab spacing of the served script. Reformatting that
		// template breaks this check.
		assertTrue(res.getBody().contains("<script>") && res.getBody().contains("});\t\t\trequest.send();"));
	}

	@Test
	void refusesMethodsOtherThanGetAndPostAndEscapesParameters(CapturedOutput out) throws Exception {
		// Both calls get 405 even though echo accepts any method, so the refusal happens before
		// the controller.
		assertEquals(405, http.exchange("/t/echo", HttpMethod.PUT, null, String.class).getStatusCodeValue());
		assertEquals(405, http.exchange("/t/echo", HttpMethod.DELETE, null, String.class).getStatusCodeValue());
		// The log may show either the IPv4 or the IPv6 loopback, depending on how the client
		// connected. (?s) lets .* span the captured lines.
		assertTrue(out.getOut().matches("(?s).*Not Allowed Method : From (127\\.0\\.0\\.1|0:0:0:0:0:0:0:1) +: Method - DELETE .*"));
		assertEquals("a", http.getForObject("/t/echo?q=a", String.class));
		assertEquals("a", http.postForObject("/t/echo?q=a", null, String.class));
		
		// The angle brackets arrive escaped as entities, showing the parameter was rewritten
		// before echo returned it.
		mvc.perform(get("/t/echo").param("q", "<script>")).andExpect(content().string("&lt;script&gt;"));
	}

	@Test
	void aFilterForwardsToTheAlertPage() {
		// No handler maps /t/guard; GuardFilter answers it by forwarding to the alert page.
		String page	= http.getForObject("/t/guard", String.class);
		assertTrue(page.contains("top.alert(\"로그인 해주세요.\");\n\tlocation.href = \"/login\";"), page);
	}

	@Test
	void turnsErrorsIntoAlertsOrJson() throws Exception {
		// Expectations: root gives 200 and goes to "/". back gives 400 with history.back. Any
		// other kind goes to "/x". sql gives 500. ajax returns JSON with success false.
		mvc.perform(get("/t/throw/root")).andExpect(status().isOk())
			.andExpect(content().string(containsString("top.alert(\"r\");\n\tlocation.href = \"/\";")));
		mvc.perform(get("/t/throw/back")).andExpect(status().isBadRequest())
			.andExpect(content().string(containsString("top.alert(\"b\");\n\thistory.back();")));
		mvc.perform(get("/t/throw/url")).andExpect(content().string(containsString("top.alert(\"m\");\n\tlocation.href = \"/x\";")));
		mvc.perform(get("/t/throw/sql")).andExpect(status().isInternalServerError())
			.andExpect(content().string(containsString("발생했습니다.\\r\\n관리자에게")));
		mvc.perform(get("/t/throw/ajax")).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("a"));
		
		// Binding failure and @HasFile failure each give 400, but with different messages.
		mvc.perform(post("/t/form").param("n", "x")).andExpect(status().isBadRequest())
			.andExpect(content().string(containsString("페이지 새로고침 후 다시 시도해주세요.")));
		mvc.perform(post("/t/form").param("n", "1")).andExpect(status().isBadRequest())
			.andExpect(content().string(containsString("업로드할 파일을 확인해주세요.")));
		mvc.perform(post("/t/json").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"\"}"))
			.andExpect(status().isBadRequest()).andExpect(content().string(containsString("이름을 입력해주세요.")));
	}

	@Test
	void defersAPageUntilTheDeviceIsChecked() throws Exception {
		// One session is shared across all three requests so the deferred page and the device
		// flags persist between them.
		MockHttpSession session	= new MockHttpSession();
		mvc.perform(get("/t/page").session(session)).andExpect(forwardedUrl("/dtm/ask"));
		// Answering /dtm/010 completes the deferred /t/page request: its view and model are
		// rendered, and isTablet is stored in the session.
		mvc.perform(get("/dtm/010").session(session)).andExpect(view().name("caller/page")).andExpect(model().attribute("k", "v"));
		assertEquals(true, session.getAttribute("isTablet"));
		
		// With the deferred page already served, a later answer writes an empty body and stores
		// isDesktop instead.
		mvc.perform(get("/dtm/abc").session(session)).andExpect(content().string(""));
		assertEquals(true, session.getAttribute("isDesktop"));
	}
}
