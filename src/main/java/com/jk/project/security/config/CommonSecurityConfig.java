/*
 * Declares the shared security beans and binds the JWT and auth property classes. It wires the
 * Redis template singleton to the injected connection factory, and it hands the bound properties
 * to the token utility and the access decision manager through setters. The handlers, the JWT
 * filter and the metadata source are built with no arguments, and JKSecurityConfig injects them by
 * type.
 */
package com.jk.project.security.config;

import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.exception.handler.AuthAccessDeniedHandler;
import com.jk.project.security.exception.handler.AuthenticationErrorHandler;
import com.jk.project.security.filter.JwtAuthenticationTokenFilter;
import com.jk.project.security.properties.AuthProperties;
import com.jk.project.security.properties.JwtProperties;
import com.jk.project.security.utils.JwtTokenUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@EnableConfigurationProperties({ JwtProperties.class, AuthProperties.class })
public class CommonSecurityConfig {

	@Autowired
	private JwtProperties properties;
	
	@Autowired
	private AuthProperties authProperties;

	@Autowired
	private RedisConnectionFactory redisConnectionFactory;

	@Bean
	public RedisTemplateFactory redisTemplateFactory() {
		// Returns the process-wide singleton, so this bean and any direct getInstance caller share
		// the same templates; the setter call on the next line is what makes its getters non-null.
		RedisTemplateFactory redisTemplateFactory = RedisTemplateFactory.getInstance();
		redisTemplateFactory.setConnectionFactory(redisConnectionFactory);
		return redisTemplateFactory;
	}

	@Bean
	public PasswordEncoder passwordEncoder() {
		// BCrypt salts each hash, so encoding the same password twice yields different strings;
		// compare with matches rather than by comparing encoded values.
		return new BCryptPasswordEncoder();
	}

	@Bean
	public JwtTokenUtil jwtTokenUtil() {
		JwtTokenUtil jwtTokenUtil = new JwtTokenUtil();
		// The utility gets its JWT settings only through this setter, after construction.
		jwtTokenUtil.setProperties(properties);
		return jwtTokenUtil;
	}
	
	@Bean
	public AuthAccessDeniedHandler authAccessDeniedHandler() {
		return new AuthAccessDeniedHandler();
	}
	
	@Bean
	public AuthenticationErrorHandler authenticationErrorHandler() {
		return new AuthenticationErrorHandler();
	}

	@Bean
	public JwtAuthenticationTokenFilter jwtAuthenticationTokenFilter() {
		return new JwtAuthenticationTokenFilter();
	}
	
	@Bean
	public DynamicAccessDecisionManager dynamicAccessDecisionManager() {
		DynamicAccessDecisionManager dynamicAccessDecisionManager = new DynamicAccessDecisionManager();
		// The manager reads its login and function URL lists from these properties on every
		// decision, so they must be set before any request is checked.
		dynamicAccessDecisionManager.setAuthProperties(authProperties);
		return dynamicAccessDecisionManager;
	}

	@Bean
	public DynamicSecurityMetadataSource dynamicSecurityMetadataSource() {
		return new DynamicSecurityMetadataSource();
	}

}
