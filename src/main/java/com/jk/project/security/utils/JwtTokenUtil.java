/*
 * Issues and checks HMAC-signed tokens whose subject is the username. The key is derived from the
 * configured secret on each call, so setProperties must run before either method.
 */
package com.jk.project.security.utils;

import com.jk.project.security.properties.JwtProperties;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * JWT token生成与解析
 */
public class JwtTokenUtil {

	private static final Logger log = LoggerFactory.getLogger(JwtTokenUtil.class);

	private JwtProperties properties;

	public String generateToken(UserDetails userDetails) {
		// Expiry is the current time plus expiration seconds in milliseconds. The default 604800
		// adds 604,800,000 ms, and a negative value gives a token that has already expired.
		return Jwts.builder().setSubject(userDetails.getUsername())
				.setExpiration(new Date(System.currentTimeMillis() + properties.getExpiration() * 1000))
				.signWith(signingKey()).compact();
	}

	/**
	 * 从token中获取用户名, token无效或已过期时返回null
	 */
	public String getUserNameFromToken(String token) {
		try {
			return Jwts.parserBuilder().setSigningKey(signingKey()).build().parseClaimsJws(token).getBody()
					.getSubject();
		} catch (JwtException | IllegalArgumentException e) {
			// A bad signature, an expired token, a malformed token and an empty token all end here
			// as null.
			log.info("token校验失败: {}", e.getMessage());
			return null;
		}
	}

	private Key signingKey() {
		// hmacShaKeyFor rejects a secret shorter than 32 UTF-8 bytes as too weak.
		return Keys.hmacShaKeyFor(properties.getSecret().getBytes(StandardCharsets.UTF_8));
	}

	public void setProperties(JwtProperties properties) {
		this.properties = properties;
	}

}
