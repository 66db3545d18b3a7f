/*
 * Registers the Lucy XssEscapeServletFilter on every URL. It is given order Integer.MIN_VALUE so
 * it sorts ahead of other ordered filters, and request parameters are escaped before later filters
 * and controllers read them.
 */
package com.lanrelin.config.filter;

import com.navercorp.lucy.security.xss.servletfilter.XssEscapeServletFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class LucyXSSFilter implements WebMvcConfigurer {
	private static final Logger	log	= LoggerFactory.getLogger(LucyXSSFilter.class);

	@Bean
	public FilterRegistrationBean<XssEscapeServletFilter> lucyFilter() {
		FilterRegistrationBean<XssEscapeServletFilter> registrationBean	= new FilterRegistrationBean<>();

		XssEscapeServletFilter filter	= new XssEscapeServletFilter();

		registrationBean.setFilter(filter);
		// Integer.MIN_VALUE is the highest possible precedence in Spring ordering.
		registrationBean.setOrder(Integer.MIN_VALUE);
		registrationBean.addUrlPatterns("/*");
		
		log.info("Custom Configuration :: Filter :: LucyXSS set");
		return registrationBean;
	}
}
