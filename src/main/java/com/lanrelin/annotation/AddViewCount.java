package com.lanrelin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ViewCountAspect reads this at runtime; table and column go into the UPDATE text as written, and
 * only the braced names in where become bound parameters.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AddViewCount {
    /**
     * 작업 대상 테이블명을 지정합니다.
     */
    String table();
    /**
     * 작업 대상 테이블의 조회수를 저장하는 컬럼명을 지정합니다.
     */
    String column();
    /**
     * 작업 대상 테이블의 조회수를 증가시킬 레코드를 찾는 검색 조건 부분을 SQL의 WHERE 구로서 나타냅니다.<pre>
     *  [예]
     *  "userId = {userId} AND no = {no} AND type = 'free'"
     *  
     *  * 중괄호로 감싼 필드명은 of 속성에 지정한 클래스의 getter 메소드(getter 메소드의 정의가 없을 때는 field)로 값을 가져와
     *    WHERE 구에 직접 넣지 않고 PreparedStatement의 파라미터(?)로서 처리합니다.
     *  </pre>
     */
    String where();
    /**
     * 위 <b>where</b>에 명시된 필드 값을 추출할 메소드 파라미터 객체의 클래스를 명시합니다.
     * @see #where
     */
    Class of();
}
