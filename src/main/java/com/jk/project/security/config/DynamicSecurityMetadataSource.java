/*
 * Supplies the access attributes for each web request; the only attribute is the request's path
 * inside the application, so a user gets through only when the decision step finds an authority
 * with the same text.
 */
package com.jk.project.security.config;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.web.util.UrlPathHelper;

/**
 * 请求所需的权限即请求路径本身
 */
public class DynamicSecurityMetadataSource implements FilterInvocationSecurityMetadataSource {

	@Override
	public Collection<ConfigAttribute> getAttributes(Object object) {
		// A request for /app/order/list under context path /app gives "/order/list"; the cast
		// assumes the secured object is a FilterInvocation.
		String path = new UrlPathHelper().getPathWithinApplication(((FilterInvocation) object).getRequest());
		return Collections.singletonList(new SecurityConfig(path));
	}

	@Override
	public Collection<ConfigAttribute> getAllConfigAttributes() {
		return null;
	}

	@Override
	public boolean supports(Class<?> clazz) {
		return true;
	}

}
