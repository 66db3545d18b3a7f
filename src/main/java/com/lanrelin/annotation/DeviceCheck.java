package com.lanrelin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <strong>
 * DeviceCheckAspect를 작동시키는 '접속 기기 점검' 트리거 어노테이션입니다.
 * </strong>
 * 
 * <p><b>GET</b> 요청을 처리하는 Controller 메소드에 적용하면 메소드 실행 전에 접속 기기 점검 페이지로 포워딩되고,
 * 점검이 끝난 뒤 원래 메소드가 실행됩니다.
 * 
 * <hr>
 * @see com.lanrelin.aspect.DeviceCheckAspect
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DeviceCheck {

}
