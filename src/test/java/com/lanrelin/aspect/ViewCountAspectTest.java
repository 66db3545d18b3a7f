/*
 * Shows that @AddViewCount adds one to the matching row only after the handler returns normally.
 * JdbcTemplate builds and reads the table directly, and MockMvc calls /t/count three times, the
 * last one with fail=true.
 */
package com.lanrelin.aspect;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/** CallerCTR의 /t/count 핸들러: @AddViewCount(table = "view_count_test", column = "hit", where = "no = {no}") */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ViewCountAspectTest {
	@Autowired JdbcTemplate jdbc;
	@Autowired MockMvc mvc;

	/**
	 * queryForObject expects exactly one row, so a missing row fails the test rather than reading
	 * as zero.
	 */
	private int hit(int no) { return jdbc.queryForObject("SELECT hit FROM view_count_test WHERE no = ?", Integer.class, no); }

	@Test
	void addsOneToTheRowAfterTheHandlerReturns() throws Exception {
		// The table is created if missing and its rows are reset, so counts start at zero whatever
		// earlier runs left behind.
		jdbc.execute("CREATE TABLE IF NOT EXISTS view_count_test (no INT PRIMARY KEY, hit INT NOT NULL)");
		jdbc.update("DELETE FROM view_count_test");
		jdbc.update("INSERT INTO view_count_test VALUES (1, 0), (2, 0)");
		
		mvc.perform(get("/t/count").param("no", "1"));
		mvc.perform(get("/t/count").param("no", "1"));
		// This call throws inside the handler, so it must add nothing.
		mvc.perform(get("/t/count").param("no", "1").param("fail", "true"));
		
		// Two successful calls give 2. Row 2 staying at 0 shows the where clause used post.no.
		assertEquals(2, hit(1));
		assertEquals(0, hit(2));
	}
}
