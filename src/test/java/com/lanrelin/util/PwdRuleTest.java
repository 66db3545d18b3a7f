/*
 * Checks that each PwdRule check throws ValidExceptionBack with its own exact message, and that a
 * good password and a generated temporary one both pass.
 */
package com.lanrelin.util;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrelin.exception.validation.ValidExceptionBack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class PwdRuleTest {

	private static void refused(String msg, Executable e) {
		// Compares the full message, so each case pins which rule fired first.
		assertEquals(msg, assertThrows(ValidExceptionBack.class, e).getMessage());
	}

	@Test
	void eachRuleRefusesWithItsOwnMessage() {
		// changPWRuleCheck takes id, old, new and confirm. newUserPWRuleCheck takes id, new and
		// confirm.
		refused("기존 비밀번호를 입력해주세요.", () -> PwdRule.changPWRuleCheck("user", "", "Q1w2e3r4!z", "Q1w2e3r4!z"));
		refused("신규 비밀번호를 입력해주세요.", () -> PwdRule.newUserPWRuleCheck("user", "", "x"));
		refused("비밀번호 재확인값을 입력해주세요.", () -> PwdRule.newUserPWRuleCheck("user", "Q1w2e3r4!z", ""));
		refused("신규 비밀번호가 기존 비밀번호와 동일합니다.", () -> PwdRule.changPWRuleCheck("user", "Q1w2e3r4!z", "Q1w2e3r4!z", "Q1w2e3r4!z"));
		refused("신규 비밀번호와 재확인값이 일치하지 않습니다.", () -> PwdRule.newUserPWRuleCheck("user", "Q1w2e3r4!z", "Q1w2e3r4!y"));
		refused("비밀번호 문자 구성 제약조건을 확인해주세요.", () -> PwdRule.newUserPWRuleCheck("user", "abcdefghijk", "abcdefghijk"));
		// Nine characters of two kinds and seven characters of all four kinds are both refused as
		// too short.
		refused("비밀번호 최소길이 제약조건을 확인해주세요.", () -> PwdRule.newUserPWRuleCheck("user", "abcdef123", "abcdef123"));
		refused("비밀번호 최소길이 제약조건을 확인해주세요.", () -> PwdRule.newUserPWRuleCheck("user", "Ab1!xyz", "Ab1!xyz"));
		refused("영어 대소문자, 숫자, 특수기호만 허용됩니다.", () -> PwdRule.newUserPWRuleCheck("user", "Abcdef123가", "Abcdef123가"));
		// Four of the same character in a row is refused.
		refused("동일한 문자나 숫자를 4회 이상 반복해서 사용될 수 없습니다.", () -> PwdRule.newUserPWRuleCheck("user", "Abcccc1234", "Abcccc1234"));
		// The password shares five consecutive characters with the id, over the limit of four.
		refused("아이디와 4자 이상 겹치는 비밀번호는 사용할 수 없습니다.", () -> PwdRule.newUserPWRuleCheck("lanrelin", "Q1w2relin!", "Q1w2relin!"));
	}

	@Test
	void goodAndTemporaryPasswordsPass() {
		assertDoesNotThrow(() -> PwdRule.changPWRuleCheck("user", "Old-pass1", "Q1w2e3r4!z", "Q1w2e3r4!z"));
		// A generated temporary password must itself pass the new-user rules.
		String tmp	= PwdRule.newTmpPwd("user");
		assertDoesNotThrow(() -> PwdRule.newUserPWRuleCheck("user", tmp, tmp));
	}
}
