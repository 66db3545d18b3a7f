package com.lanrelin.aspect;

import javax.servlet.http.HttpSession;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;
import org.springframework.web.servlet.ModelAndView;

/**
 * <strong>
 * 접속 기기 점검 어노테이션<b>{@link com.lanrelin.annotation.DeviceCheck}</b>을 처리하는 Aspect입니다.
 * </strong>
 * 
 * <p>적용된 메소드가 GET 요청을 처리하는 경우,
 * 호출 정보(ProceedingJoinPoint, 메소드 파라미터들)와 모델 객체를 Session에 임시 저장하고
 * 단말기 점검 페이지(<b>/dtm/ask</b>)로 포워딩합니다.
 * 
 * <p>그렇지 않을 경우 대상 메소드를 바로 호출합니다.
 * 
 * <p>점검 결과를 처리하는 <b>DtmCTR.dtm</b>이 호출되면 Session에 저장된 호출 정보를 꺼내 삭제한 뒤,
 * 원래 메소드를 이어서 실행하고 그 결과 view 이름과 모델을 {@link ModelAndView}로 반환합니다.<hr>
 * 
 * {@link Order} 상 <strong>4</strong>번째 순위
 * @see AspectBase
 * @see ViewCountAspect
 *  
 */
@Aspect
@Component
@Order(4)
public class DeviceCheckAspect extends AspectBase {
	private static final Logger log 		= 		LoggerFactory.getLogger(DeviceCheckAspect.class);
	/**
	 * The injected session is resolved per request, so each caller sees its own session.
	 */
	@Autowired private HttpSession session;

	private static final String prevKey 		=	"device_check_previous_work";
	private static final String prevArgsKey 	=	"device_check_previous_work_args";
	private static final String prevModelKey 	=	"device_check_previous_work_model";
	
	/* ===================================================================================================================================================
	 *  접속기기 점검 Aspect
	 * ===================================================================================================================================================
	 */
	@Around("@annotation(com.lanrelin.annotation.DeviceCheck)")
	public Object whenDeviceInfoRequired(ProceedingJoinPoint pjp) throws Throwable {
		// pjp 정보 저장 후, 점검 페이지로 포워딩할 view 이름 반환
		if( isGetRequest(pjp) ) {
			// Fixed keys hold one deferred call per session; a second deferred GET replaces the
			// first before it resumes.
			session.setAttribute(prevKey, pjp);
			session.setAttribute(prevArgsKey, pjp.getArgs());
			session.setAttribute(prevModelKey, getTarget(pjp, Model.class));
			
			// The target method does not run now; DtmCTR.dtm resumes it with the saved arguments
			// after the device check.
			return "forward:/dtm/ask";
		}
		else return pjp.proceed();
	}
	
	@Around("execution(* com.lanrelin.biz.controller.DtmCTR.dtm(..))")
	public Object whenDeviceCheckCompleted(ProceedingJoinPoint pjp) {
		ProceedingJoinPoint prevWork = (ProceedingJoinPoint) session.getAttribute(prevKey);
		Object[] args = (Object[]) session.getAttribute(prevArgsKey);
		Model model = (Model) session.getAttribute(prevModelKey);
		
		// Attributes are removed before anything runs, so a deferred call is resumed at most once,
		// even when it fails.
		session.removeAttribute(prevKey);
		session.removeAttribute(prevArgsKey);
		session.removeAttribute(prevModelKey);
		
		Object result;
		try {
			result = pjp.proceed();
			
			// 점검 전에 보류된 작업이 있으면 이어서 실행
			if(prevWork != null) {
				// The deferred method must return a String view name; any other result fails the
				// cast and ends in the catch below.
				String prevResult = (String) prevWork.proceed(args);
				
				ModelAndView mv = new ModelAndView();
				mv.setViewName(prevResult);
				if(model != null)
					mv.addAllObjects(model.asMap());
				
				result = mv;
			}
		}
		catch (Throwable e) {
			// Any failure of dtm or of the deferred call becomes the literal text below, and only
			// the message is logged.
			log.error("Setting DTM Failed due to the following : {}", e.getMessage());
			result = "DTM set : failed";
		}
		
		return result;
	}
}
