package com.lanrelin.util;

public class StrUtil {

    /** 단어 뒤에 목적격 조사를 붙인다. 마지막 한글 음절에 받침이 있으면 '을', 없으면 '를' */
    public static String getJosaForOf(String word) {
        char last = word.isEmpty() ? ' ' : word.charAt(word.length() - 1);
        boolean hasFinal = last >= '가' && last <= '힣' && (last - '가') % 28 != 0;
        return word + (hasFinal ? "을" : "를");
    }

}
