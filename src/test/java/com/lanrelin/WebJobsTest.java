package com.lanrelin;

import static org.junit.jupiter.api.Assertions.*;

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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class WebJobsTest {
	@Autowired ApplicationContext ctx;
	@Autowired TestRestTemplate http;
	@Autowired MockMvc mvc;

	@Test
	void startsWithEveryPartAndServesTheDeviceCheckPage() {
		for (Class<?> c : List.of(DeviceCheckAspect.class, ViewCountAspect.class, AlertCTR.class, DtmCTR.class,
				HttpMethodFilter.class, LucyXSSFilter.class, HibernateAdviceCTR.class, SqlViolationCTR.class,
				AjaxAdviceCTR.class, ValidAdviceCTR.class, DoesRequest.class, ContextPath.class))
			assertNotNull(ctx.getBean(c));
		
		ResponseEntity<String> res	= http.getForEntity("/dtm/ask", String.class);
		assertEquals(200, res.getStatusCodeValue());
		assertTrue(res.getBody().contains("<script>") && res.getBody().contains("request.send();"));
	}
}
