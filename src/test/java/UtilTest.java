/*
 * Checks that Util.empty and Util.exist disagree on each value listed below.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void tellsEmptyFromExisting() {
		for (Object o : new Object[] {null, " \t", List.of(), Map.of(), new String[0]}) {
			assertTrue(Util.empty(o));
			assertFalse(Util.exist(o));
		}
		// An array holding one empty string, and the number zero, both count as existing.
		for (Object o : new Object[] {"a", List.of(1), Map.of("k", 1), new String[] {""}, 0}) {
			assertFalse(Util.empty(o));
			assertTrue(Util.exist(o));
		}
	}
}
