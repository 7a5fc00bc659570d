/*
 * Decides per request whether access is granted, in two stages driven by Ant-style pattern lists
 * from AuthProperties. First, a URL that matches a login include pattern and no login exclude
 * pattern requires a SecurityUser principal with a non-null user id. Then, if the first
 * configuration attribute matches a function include pattern and no function exclude pattern, the
 * caller's authorities must contain that attribute string. Any path through decide that does not
 * throw grants access. needLogin and needAccess use the same include-then-exclude matching over
 * different property groups.
 */
package com.jk.project.security.config;

import com.jk.project.security.model.SecurityUser;
import com.jk.project.security.properties.AuthProperties;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.FilterInvocation;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class DynamicAccessDecisionManager implements AccessDecisionManager {

	private AuthProperties authProperties;

	private static final Logger log = LoggerFactory.getLogger(DynamicAccessDecisionManager.class);

	@Override
	public void decide(Authentication authentication, Object object, Collection<ConfigAttribute> configAttributes)
			throws AccessDeniedException, InsufficientAuthenticationException {

		// No attributes means the metadata source assigned nothing to this request, so it passes
		// with no login or authority check.
		if (null == configAttributes || configAttributes.isEmpty()) {
			return;
		}

		Iterator<ConfigAttribute> iterator = configAttributes.iterator();

		String resourceUrl = ((FilterInvocation) object).getRequestUrl();

		// The login check comes first, so a URL outside the login include list is granted even
		// when it carries an attribute.
		if (!needLogin(resourceUrl)) {
			return;
		}

		Long currentUserId = null;
		if (authentication.isAuthenticated() && null != authentication.getPrincipal()
				&& authentication.getPrincipal() instanceof SecurityUser) {
			SecurityUser user = (SecurityUser) authentication.getPrincipal();
			currentUserId = user.getCurrentUserId();
		}

		// An unauthenticated token, a missing principal, or a principal that is not a SecurityUser
		// all leave the id null and end here.
		if (null == currentUserId) {
			throw new AccessDeniedException("暂未登录或token已经过期");
		}

		// Only the first attribute is compared; any further attributes in the collection are not
		// consulted.
		if (iterator.hasNext()) {
			ConfigAttribute configAttribute = iterator.next();
			String needAuthority = configAttribute.getAttribute();
			// 需要判断资源是否需要权限访问
			if (!needAccess(needAuthority)) {
				return;
			}
			Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
			// 获取用户所具有的的权限
			List<String> collect = authorities.stream().map(GrantedAuthority::getAuthority)
					.collect(Collectors.toList());
			// 判断用户所具有的权限中是否包含上面代码取出的权限
			if (collect.contains(needAuthority)) {
				return;
			}
			throw new AccessDeniedException("没有相关权限");
		}
	}

	@Override
	public boolean supports(ConfigAttribute configAttribute) {

		return true;
	}

	@Override
	public boolean supports(Class<?> aClass) {
		return true;
	}

	private boolean needAccess(String requestURI) {
		PathMatcher pathMatcher = new AntPathMatcher();
		AuthProperties.FunctionFilter functionAuth = this.authProperties.getFunctionAuth();
		List<String> includeUrl = functionAuth.getIncludeUrl();
		List<String> excludeUrl = functionAuth.getExcludeUrl();
		boolean filterFlag = false;
		String matchBy = "";
		for (String pattern : includeUrl) {
			if (pathMatcher.match(pattern, requestURI)) {
				filterFlag = true;
				matchBy = pattern;
				break;
			}
		}
		if (filterFlag) {
			if (log.isDebugEnabled()) {
				log.debug("request path {} need checking resource access right, it is matched by {} ", requestURI,
						matchBy);
			}
			for (String pattern : excludeUrl) {
				if (pathMatcher.match(pattern, requestURI)) {
					filterFlag = false;
					matchBy = pattern;
					break;
				}
			}
			if (!filterFlag && log.isDebugEnabled()) {
				log.debug("request path {} needn't checking resource access right, it is matched by {} ", requestURI,
						matchBy);
			}
		}

		return filterFlag;
	}

	private boolean needLogin(String requestURI) {
		PathMatcher pathMatcher = new AntPathMatcher();
		// Same include-then-exclude logic as needAccess, but over the login filter lists and
		// applied to the real request URL.
		AuthProperties.LoginFilter loginAuth = this.authProperties.getLoginAuth();
		List<String> includeUrl = loginAuth.getIncludeUrl();
		List<String> excludeUrl = loginAuth.getExcludeUrl();
		boolean filterFlag = false;
		String matchBy = "";
		for (String pattern : includeUrl) {
			if (pathMatcher.match(pattern, requestURI)) {
				filterFlag = true;
				matchBy = pattern;
				break;
			}
		}
		if (filterFlag) {
			if (log.isDebugEnabled()) {
				log.debug("request path {} need checking login state, it is matched by {} ", requestURI, matchBy);
			}
			for (String pattern : excludeUrl) {
				if (pathMatcher.match(pattern, requestURI)) {
					filterFlag = false;
					matchBy = pattern;
					break;
				}
			}
			if (!filterFlag && log.isDebugEnabled()) {
				log.debug("request path {} needn't checking login state, it is matched by {} ", requestURI, matchBy);
			}
		}
		return filterFlag;
	}

	public AuthProperties getAuthProperties() {
		return authProperties;
	}

	public void setAuthProperties(AuthProperties authProperties) {
		this.authProperties = authProperties;
	}

}
