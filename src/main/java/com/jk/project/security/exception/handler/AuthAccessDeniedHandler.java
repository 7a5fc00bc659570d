/*
 * Answers a denied request with HTTP 403 and a JSON body whose code field repeats the status and
 * whose message is the exception's message.
 */
package com.jk.project.security.exception.handler;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * 没有权限时返回403
 */
public class AuthAccessDeniedHandler implements AccessDeniedHandler {

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException e)
			throws IOException {
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.setContentType("application/json;charset=UTF-8");
		// The ordered JSONObject keeps code before message in the written text.
		response.getWriter().write(new JSONObject(true).fluentPut("code", 403).fluentPut("message", e.getMessage()).toJSONString());
	}

}
