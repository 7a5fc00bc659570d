/*
 * Servlet filter that runs Spring Security's interceptor checks on every request before passing it
 * on. beforeInvocation reads the path attribute from the metadata source and asks the configured
 * decision manager. A failed check throws before the chain runs, so the entry point or the denied
 * handler answers instead. The metadata source must be injected through the setter before the
 * first request.
 */
package com.jk.project.security.filter;

import com.jk.project.security.config.DynamicSecurityMetadataSource;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.security.access.SecurityMetadataSource;
import org.springframework.security.access.intercept.AbstractSecurityInterceptor;
import org.springframework.security.access.intercept.InterceptorStatusToken;
import org.springframework.security.web.FilterInvocation;

/**
 * 动态权限过滤器, 由DynamicAccessDecisionManager判断登录与权限
 */
public class DynamicSecurityFilter extends AbstractSecurityInterceptor implements Filter {

	private DynamicSecurityMetadataSource dynamicSecurityMetadataSource;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		InterceptorStatusToken token = super.beforeInvocation(new FilterInvocation(request, response, chain));
		chain.doFilter(request, response);
		// A filter has no returned object, so null is passed to after-invocation handling.
		super.afterInvocation(token, null);
	}

	@Override
	public Class<?> getSecureObjectClass() {
		return FilterInvocation.class;
	}

	@Override
	public SecurityMetadataSource obtainSecurityMetadataSource() {
		return dynamicSecurityMetadataSource;
	}

	public void setDynamicSecurityMetadataSource(DynamicSecurityMetadataSource dynamicSecurityMetadataSource) {
		this.dynamicSecurityMetadataSource = dynamicSecurityMetadataSource;
	}

}
