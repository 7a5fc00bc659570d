/*
 * Builds the HTTP security chain with stateless sessions, CSRF disabled and every request
 * permitted by the built-in URL authorization. It adds a JWT filter before
 * UsernamePasswordAuthenticationFilter and a DynamicSecurityFilter before
 * FilterSecurityInterceptor. URL-level denial is therefore left to the dynamic filter, which is
 * built here and given the decision manager and metadata source beans from CommonSecurityConfig.
 * The injected handlers receive access-denied and authentication failures raised in the chain, and
 * method-level pre/post and secured annotations are enabled.
 */
package com.jk.project.security.config;

import com.jk.project.security.exception.handler.AuthAccessDeniedHandler;
import com.jk.project.security.exception.handler.AuthenticationErrorHandler;
import com.jk.project.security.filter.DynamicSecurityFilter;
import com.jk.project.security.filter.JwtAuthenticationTokenFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true, securedEnabled = true)
public class JKSecurityConfig extends WebSecurityConfigurerAdapter {

	@Autowired
	private AuthAccessDeniedHandler authAccessDeniedHandler;

	@Autowired
	private AuthenticationErrorHandler authenticationErrorHandler;

	@Autowired
	private JwtAuthenticationTokenFilter jwtAuthenticationTokenFilter;

	@Autowired
	private DynamicSecurityMetadataSource dynamicSecurityMetadataSource;

	@Autowired
	private DynamicAccessDecisionManager dynamicAccessDecisionManager;

	@Resource
	private RequestMappingHandlerMapping requestMappingHandlerMapping;

	@Override
	protected void configure(HttpSecurity httpSecurity) throws Exception {

		ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry registry = httpSecurity
				.authorizeRequests();

//        获取所有的接口资源
		List<RequestMappingInfo> resources = new ArrayList<>();
		Map<RequestMappingInfo, HandlerMethod> handlerMethodMap = requestMappingHandlerMapping.getHandlerMethods();
		
//        设置拦截规则
		registry.and().authorizeRequests().anyRequest().permitAll()
		.and().csrf().disable().sessionManagement()
		.sessionCreationPolicy(SessionCreationPolicy.STATELESS)
		// 自定义权限拒绝处理类
		.and().exceptionHandling().accessDeniedHandler(authAccessDeniedHandler).authenticationEntryPoint(authenticationErrorHandler)
		// 自定义权限拦截器JWT过滤器
		.and().addFilterBefore(jwtAuthenticationTokenFilter, UsernamePasswordAuthenticationFilter.class);

		// Created with new rather than as a bean, so it runs only inside this security chain. Both
		// setters are called before registration so the filter has its collaborators from the
		// first request.
		DynamicSecurityFilter dynamicSecurityFilter = new DynamicSecurityFilter();
		dynamicSecurityFilter.setAccessDecisionManager(dynamicAccessDecisionManager);
		dynamicSecurityFilter.setDynamicSecurityMetadataSource(dynamicSecurityMetadataSource);
		// Placing it before FilterSecurityInterceptor means it runs after the JWT filter, which
		// sits earlier in the chain, has had its chance to set the authentication this filter's
		// decision manager reads.
		registry.and().addFilterBefore(dynamicSecurityFilter, FilterSecurityInterceptor.class);

	}

}
