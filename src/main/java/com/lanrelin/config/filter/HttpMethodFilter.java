/*
 * Servlet filter that lets only GET and POST through, comparing case-insensitively. Any other
 * method is logged as a warning with the client IP and URI, then answered with 405 without
 * reaching later filters or controllers. OncePerRequestFilter makes it run once per request.
 */
package com.lanrelin.config.filter;

import com.lanrelin.http.DoesRequest;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;

@Configuration
public class HttpMethodFilter extends OncePerRequestFilter {
	private static final Logger	log	= LoggerFactory.getLogger(HttpMethodFilter.class);

	@Override
	protected void initFilterBean() throws ServletException {
		super.initFilterBean();
		log.info("Custom Configuration :: Filter :: HTTP Method set");
	}

	@Override
	protected void doFilterInternal( HttpServletRequest request, HttpServletResponse response, FilterChain filterChain )
			throws ServletException, IOException
	{
		String[] allowed = {"GET", "POST"};
		String method = request.getMethod();
		if( Arrays.stream(allowed).noneMatch(method::equalsIgnoreCase) ) {

			DoesRequest dr	= new DoesRequest(request);
			String ip	= dr.getIp();
			String url	= dr.getRequestUri();
			
			// padding for aligned log columns; longer values get no padding
			String ipPad		= "               ";
			String methodPad	= "          ";
			String[] intv	= { ipPad.substring(Math.min(ip.length(), ipPad.length())), methodPad.substring(Math.min(method.length(), methodPad.length())) };
			
			log.warn("Not Allowed Method : From {}{} : Method - {}{} : Where - {}",
				ip,							intv[0],
				method.toUpperCase(),		intv[1],
				url );
			
			response.setStatus(HttpStatus.METHOD_NOT_ALLOWED.value());
			response.sendError(HttpStatus.METHOD_NOT_ALLOWED.value(), "Not allowed HTTP Method.");
			// Returning before filterChain.doFilter stops the request here, so no handler runs for
			// a rejected method.
			return;
		}
		filterChain.doFilter(request, response);
	}
}
