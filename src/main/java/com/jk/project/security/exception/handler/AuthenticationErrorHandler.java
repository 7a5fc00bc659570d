/*
 * Answers a request that lacks a valid login with HTTP 401 and a JSON body carrying code 401 and
 * the exception's message, in that order.
 */
package com.jk.project.security.exception.handler;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * 未登录或token失效时返回401
 */
public class AuthenticationErrorHandler implements AuthenticationEntryPoint {

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException e)
			throws IOException {
		// Content type is set before getWriter so that its UTF-8 charset applies to the writer.
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(new JSONObject(true).fluentPut("code", 401).fluentPut("message", e.getMessage()).toJSONString());
	}

}
