package com.lanrelin.aspect;

import com.lanrelin.annotation.AddViewCount;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotNull;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.stereotype.Component;

/**
 * <strong>
 * 조회수 처리 어노테이션<b>{@link AddViewCount}</b>을 처리하는 Aspect입니다.
 * </strong>
 * 
 * 조회수 어노테이션(AddViewCount)이 적용된 메소드가 리턴되면 호출한 객체의 조회수를 증가시키는 쿼리를 실행합니다.<br>
 * 어노테이션의 속성인 테이블, 컬럼, 검색조건, 파라미터에서 얻은 사용자 객체 클래스를 이용해 실행할 작업의 쿼리스트링을 조립합니다.
 * 
 * <strong>[PreparedStatementCreator]</strong><br>
 * 검색조건의 파라미터를 바인딩하기 위해 Connection을 직접 다루는 {@link PreparedStatementCreator}를 람다로 구현하여
 * JdbcTemplate의 <strong>update()</strong>에 전달합니다.
 * <hr>
 * {@link Order} 상 <strong>3</strong>번째 순위
 * @see AspectBase
 *  
 */
@Aspect
@Component
@Order(3)
public class ViewCountAspect extends AspectBase {
	private static final Logger log 			= 		LoggerFactory.getLogger(ViewCountAspect.class);
	@Autowired 
	private JdbcTemplate jdbcTemplate;
	
	/* ===================================================================================================================================================
	 *  조회수 처리 어노테이션 쿼리 : 메소드 실행 작업 성공 시(작업 도중 예외 발생 시 조회수를 증가시키지 않음) 메소드에 명시된 DB 테이블 컬럼의 값을 1 증가시킨다.
	 * ===================================================================================================================================================
	 */
	@AfterReturning("@annotation(com.lanrelin.annotation.AddViewCount)")
	public void addViewCount(JoinPoint jp) {
		// Runs only after the method returns normally; any failure building or running the update
		// is swallowed, so counting never changes the response.
		try {
			jdbcTemplate.update(_getPstmt(jp));
			
			log.debug("adding view count complete");
		}
		catch(Exception e) {
			// DO NOT do anything
		}
	}

	/**
	 * getter method name
	 * @param fieldName
	 * @return getXxxx, where xxxx has capitalized first letter of fieldName's string
	 */
	private String _getterMethodNameOf(@NotNull String fieldName) {
		// Example: "userId" gives "getUserId". An empty name throws here, but the pattern in
		// _getPstmt only passes non-empty names.
		return "get" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
	}
	
	private Method _findMemberMethodOf(Class currClass, @NotNull String fieldName) {
		String nameToFind 	= _getterMethodNameOf(fieldName);
		Method result 		= null;
		
		// Climbs the superclass chain because getDeclaredMethod sees only one class, private
		// methods included; null when no class declares it.
		while(currClass != null && result == null) {
			try { result = currClass.getDeclaredMethod(nameToFind); }
			catch( NoSuchMethodException e ) { currClass = currClass.getSuperclass(); }
		}
		
		return result;
	}
	
	private Field _findMemberFieldOf(Class currClass, @NotNull String fieldName) {
		Field result 		= null;
		
		// Same climb for fields, so inherited private fields are found; null when none exists.
		while(currClass != null && result == null) {
			try { result = currClass.getDeclaredField(fieldName); }
			catch( NoSuchFieldException e ) { currClass = currClass.getSuperclass(); }
		}
		
		return result;
	}
	
	/**
	 * get the field's value of the target object through the getter, or the field itself when there is no getter
	 * @param annot 
	 * @param fieldName field's name
	 * @param target 값을 꺼낼 메소드 파라미터 객체
	 */
	private <T> Object _getValueOf(@NotNull AddViewCount annot, @NotNull String fieldName, @NotNull T target) throws Exception {
		// Members are looked up on the class named in of, not on the runtime class of target.
		Class of 		= annot.of();
		Object value 	= null;
		Method getter 	= _findMemberMethodOf(of, fieldName);
		
		// A no-argument getter wins over a field of the same name; when neither exists the value
		// stays null and is bound as null.
		if( getter != null ) {
			getter.setAccessible(true);
			value =  getter.invoke(target); 
		}
		else {
			Field field = _findMemberFieldOf(of, fieldName);
			if( field != null ) {
				field.setAccessible(true);
				value =  field.get(target);
			}
		}
		
		return value;
	}
	
	private <T> PreparedStatementCreator _getPstmt(@NotNull JoinPoint jp) {
		AddViewCount annot 		= this.getAnnotation(jp, AddViewCount.class);
		Class<T> of 			= annot.of();
		// First argument of type of, or null; found once, before the creator runs.
		T target 				= this.getTarget(jp, of);
		
		return (conn) -> {
			String where 		= annot.where();
			
			// Example: "userId = {userId} AND no = {no}" becomes "userId = ? AND no = ?" with
			// params [userId, no] in order of appearance.
			Matcher m 			= Pattern.compile("\\{([^{}]+)}").matcher(where);
			Object value 		= null;
			try{
				List<Object> params = new ArrayList<>();
				
				// {필드명}을 하나씩 ?로 바꾸며 해당 값을 파라미터로 모은다
				while( m.find() ) {
					value 		= _getValueOf(annot, m.group(1), target);
					where 		= m.replaceFirst("?");
					params.add(value);
					// replaceFirst returns a new string, so the matcher is reset onto it and the
					// next find sees only the braces still left.
					m.reset(where);
				}

				// %2$s reuses the column, e.g. table board and column hit give "UPDATE board SET
				// hit = hit + 1 WHERE ...".
				String query  	= String.format (
									   "UPDATE %s SET %s = %2$s + 1 WHERE %s",
									   annot.table(),
									   annot.column(),
									   where
								  );
				
				PreparedStatement pstmt = conn.prepareStatement(query);
				
				int size = params.size();
				for(int i = 0; i < size; i++) {
					// JDBC parameter indexes start at 1.
					pstmt.setObject(i+1, params.get(i));
				}
				
				return pstmt;
			} catch (IllegalAccessException e) {
				log.error("Can't access to the getter method '{}' of class '{}'", _getterMethodNameOf(m.group(1)), of.getName() );
				throw new RuntimeException(e);
			} catch (NullPointerException e) {
				if(value == null)
					log.error("Parameter '{}' is null.", m.group(1) );
				else
					log.error("No getter method or field for field '{}' of class '{}'", m.group(1), of.getName() );
				throw new RuntimeException(e);
			} catch( Exception e ) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		};
	}
}
