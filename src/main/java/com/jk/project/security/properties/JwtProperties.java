/*
 * Binds the jwt settings: the header name, the prefix before the token, the signing secret and the
 * token lifetime in seconds.
 */
package com.jk.project.security.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "jwt")
public class JwtProperties {

	private String tokenHeader = "Authorization";

	/**
	 * The trailing space is part of the prefix, so stripping it leaves the bare token.
	 */
	private String tokenHead = "Bearer ";

	/**
	 * Has no default; signing and parsing tokens fail while it is unset.
	 */
	private String secret;

	/**
	 * token有效期(秒), 默认168小时
	 */
	private Long expiration = 604800L;

	public String getTokenHeader() {
		return tokenHeader;
	}

	public void setTokenHeader(String tokenHeader) {
		this.tokenHeader = tokenHeader;
	}

	public String getTokenHead() {
		return tokenHead;
	}

	public void setTokenHead(String tokenHead) {
		this.tokenHead = tokenHead;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public Long getExpiration() {
		return expiration;
	}

	public void setExpiration(Long expiration) {
		this.expiration = expiration;
	}

}
