package com.lanrelin.aspect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 재사용성 확보를 위해 메소드 파라미터 및 어노테이션 추출 로직과 GET 여부를 판별하는 로직을 제공하는 부모 클래스입니다.
 *
 */
public class AspectBase {
	/**
	 * <strong>
	 * JointPoint의 메소드 파라미터 중 타겟 파라미터를 반환합니다.
	 * </strong>
	 * 
	 * @param jp 메소드 파라미터값들을 가진 {@link JoinPoint}
	 * @param _class 반환할 파라미터의 클래스 객체(예: MyClass.class)
	 * @return 요청한 클래스 타입으로 형변환한 메소드 파라미터
	 * @param <T> jp에 지정한 클래스 {@link T}
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getTarget(JoinPoint jp, Class<T> _class) {
		// First argument that is an instance of _class, subclasses included, or null when none
		// matches; null arguments never match.
		return (T) Arrays.stream(jp.getArgs())
					 .filter(_class::isInstance)
					 .findFirst()
					 .orElse(null);
	}
	
	/**
	 * <strong>
	 * JointPoint의 메소드 파라미터 중 타겟 파라미터를 모두 List로 반환합니다.
	 * </strong>
	 * 
	 * @param jp 메소드 파라미터값들을 가진 {@link JoinPoint}
	 * @param _class 반환할 파라미터의 클래스 객체(예: MyClass.class)
	 * @return 요청한 클래스 타입으로 형변환한 메소드 파라미터 전체
	 * @param <T> jp에 지정한 클래스 {@link T}
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> getAllTarget(JoinPoint jp, Class<T> _class) {
		// Gives an empty list, not null, when no argument matches, in argument order otherwise.
		return (List<T>) Arrays.stream( jp.getArgs() )
					 .filter( _class::isInstance )
					 .collect( Collectors.toList() );
	}
	
	/**
	 * <strong>
	 * JointPoint의 메소드 어노테이션 중 타겟 어노테이션을 반환합니다.
	 * </strong>
	 * 
	 * @param jp 메소드 파라미터값들을 가진 {@link JoinPoint}
	 * @param _class 반환할 어노테이션의 클래스 객체(예: MyAnnot.class)
	 * @return 요청한 클래스 타입으로 형변환한 메소드 어노테이션
	 * @param <T> jp에 지정한 어노테이션 클래스 {@link T},
	 * 				이 클래스는 {@link Annotation}을 상속해야 함
	 */
	protected <T extends Annotation> T getAnnotation(JoinPoint jp, Class<T> _class) {
		MethodSignature signature = ((MethodSignature) jp.getSignature());
		Method method = signature.getMethod();
		// Only annotations visible on the signature's method are found; when it is absent this is
		// null.
		return method.getAnnotation(_class);
	}
	
	/** 요청 객체(HttpServletRequest)를 반환합니다.
	 * @param jp 현재 요청의 JoinPoint 객체
	 * @return 요청 객체
	 */
	protected HttpServletRequest getRequest(JoinPoint jp) {
		HttpServletRequest request = getTarget( jp, HttpServletRequest.class );
		
		// Falls back to the request bound to the current thread when the handler takes no
		// HttpServletRequest; outside a request the attributes are null and this call throws.
		return request != null 
				? request 
				: ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
						.getRequest();
	}
	
	/** 요청 HttpSession 객체를 반환합니다.
	 * @param jp 현재 요청의 JoinPoint 객체
	 * @return 요청 HttpSession 객체
	 */
	protected HttpSession getSession(JoinPoint jp) {
		HttpSession session =  getTarget( jp, HttpSession.class );
		// getSession() creates a new session when the request has none.
		return session != null
				? session
				: getRequest(jp).getSession();
	}
	
	/** 
	 * 현재 요청이 GET요청인지 판단하는 메소드
	 * 
	 * @param jp JoinPoint : 메소드 시그니쳐를 받아오기 위한 파라미터
	 * @return boolean : GET 요청이면 true, 아니면 false
	 */
	protected boolean isGetRequest(JoinPoint jp) {
		// An annotation counts as GET only if its method list names GET; a plain @RequestMapping
		// with no method list matches neither branch, so it is not treated as GET.
		MethodSignature signature 		= ((MethodSignature) jp.getSignature());
		Method theMethod 				= signature.getMethod();
		Class<RequestMapping> _class 	= RequestMapping.class;
		String method 					= "GET";
		
		// @GetMapping 등 @RequestMapping이 붙은 메타 어노테이션과 직접 붙은 @RequestMapping을 모두 확인
		return Arrays.stream(theMethod.getDeclaredAnnotations())
					 .filter( ann -> ann.annotationType().isAnnotationPresent(_class) )
					 .map( ann -> ann.annotationType().getAnnotationsByType(_class) )
					 .flatMap( Arrays::stream )
					 .map( RequestMapping::method )
					 .flatMap( Arrays::stream )
					 .anyMatch( m -> method.equalsIgnoreCase(m.name()) )
					 ||
					 Arrays.stream( theMethod.getAnnotationsByType(_class) )
					 	   .map( RequestMapping::method )
					 	   .flatMap(Arrays::stream)
					 	   .filter( Objects::nonNull )
					 	   .anyMatch( m -> method.equalsIgnoreCase(m.name()) );
	}
}
