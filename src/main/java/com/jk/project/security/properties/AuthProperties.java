/*
 * Binds path lists under the auth prefix: one include and one exclude list for paths that need a
 * login, and another such pair for paths that need a permission.
 */
package com.jk.project.security.properties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "auth")
public class AuthProperties {

	/**
	 * Both groups and their lists are created up front and are final, so the getters never return
	 * null and an unset list is empty.
	 */
	private final LoginFilter loginAuth = new LoginFilter();

	private final FunctionFilter functionAuth = new FunctionFilter();

	public LoginFilter getLoginAuth() {
		return loginAuth;
	}

	public FunctionFilter getFunctionAuth() {
		return functionAuth;
	}

	/**
	 * 需要登录的路径
	 */
	public static class LoginFilter extends UrlFilter {
	}

	/**
	 * 需要权限的路径
	 */
	public static class FunctionFilter extends UrlFilter {
	}

	public static class UrlFilter {

		private final List<String> includeUrl = new ArrayList<>();

		private final List<String> excludeUrl = new ArrayList<>();

		public List<String> getIncludeUrl() {
			return includeUrl;
		}

		public List<String> getExcludeUrl() {
			return excludeUrl;
		}

	}

}
