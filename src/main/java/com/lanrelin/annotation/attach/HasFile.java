package com.lanrelin.annotation.attach;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

import org.springframework.core.annotation.AliasFor;

/**
 * 컨트롤러가 받아들인 Attach에 업로드할 파일 또는 이미 업로드된 파일이 있는지 확인합니다.
 * <hr>
 * @see HasFilehValidator
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = HasFilehValidator.class)
public @interface HasFile
{
	/**
	 * message and value are aliases, so either one sets the error text; both must keep the same
	 * default.
	 */
	@AliasFor("value")
	String message() 			default "업로드할 파일을 확인해주세요.";
	/**
	 * groups and payload are members every Bean Validation constraint must declare.
	 */
	Class[] groups() 			default {};
	Class[] payload() 			default {};
	
	@AliasFor("message")
	String value() 				default "업로드할 파일을 확인해주세요.";
}
