/*
 * Turns a bearer token into a logged-in user for the current request. The token only yields a
 * username. The user and its permissions come from the JSON cached in Redis at login, so a signed,
 * unexpired token leaves the request anonymous once that cache entry is gone.
 */
package com.jk.project.security.filter;

import com.alibaba.fastjson.JSON;
import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.constant.AuthConstant;
import com.jk.project.security.model.LoginUser;
import com.jk.project.security.properties.JwtProperties;
import com.jk.project.security.utils.JwtTokenUtil;
import com.jk.project.security.utils.SecurityUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * JWT登录授权过滤器
 */
public class JwtAuthenticationTokenFilter extends OncePerRequestFilter {

	@Autowired
	private JwtProperties properties;

	@Autowired
	private JwtTokenUtil jwtTokenUtil;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String authHeader = request.getHeader(properties.getTokenHeader());
		if (authHeader != null && authHeader.startsWith(properties.getTokenHead())) {
			// With the defaults, the header "Bearer abc.def.ghi" leaves "abc.def.ghi". An invalid
			// or expired token gives a null username and skips the Redis lookup.
			String username = jwtTokenUtil.getUserNameFromToken(authHeader.substring(properties.getTokenHead().length()));
			String json = username == null ? null
					: RedisTemplateFactory.getInstance().getStringRedisTemplate().opsForValue()
							.get(String.format(AuthConstant.AUTH_USER_DETAIL_KEY, SecurityUtils.prefix, username));
			if (StringUtils.isNotEmpty(json)) {
				LoginUser user = JSON.parseObject(json, LoginUser.class);
				// Authorities are rebuilt from the cached permissions; credentials stay null.
				SecurityContextHolder.getContext()
						.setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
			}
		}
		// The chain always continues; rejecting an anonymous request is left to later filters.
		chain.doFilter(request, response);
	}

}
