/*
 * Boots the example host on a random port and drives the security module over HTTP. The tests
 * cover login and token checks, login and permission rules by path, method security, the cached
 * customizable user, logout, SecurityUtils without a login, and raw byte storage in Redis. Cached
 * users are wiped before each test so that logins do not leak from one test to the next.
 */
package com.jk.project.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.example.ExampleApplication;
import com.jk.project.security.exception.AuthException;
import com.jk.project.security.filter.DynamicSecurityFilter;
import com.jk.project.security.filter.JwtAuthenticationTokenFilter;
import com.jk.project.security.model.LoginUser;
import com.jk.project.security.properties.JwtProperties;
import com.jk.project.security.utils.JwtTokenUtil;
import com.jk.project.security.utils.SecurityUtils;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
class SecurityJobsTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private JwtProperties properties;

	@Autowired
	private FilterChainProxy filterChainProxy;

	@BeforeEach
	void clearCachedUsers() {
		StringRedisTemplate redis = RedisTemplateFactory.getInstance().getStringRedisTemplate();
		// Removes every cached login or customized user whose key matches the shared suffix, so
		// each test starts logged out.
		redis.delete(redis.keys("*_user_key:*"));
	}

	private ResponseEntity<String> login(String username, String password) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("username", username);
		form.add("password", password);
		return rest.postForEntity("/login", form, String.class);
	}

	private String token(String username) {
		// Example users have the password username plus "123"; the body of a successful login is
		// the token itself.
		return login(username, username + "123").getBody();
	}

	private ResponseEntity<String> call(HttpMethod method, String url, String token) {
		HttpHeaders headers = new HttpHeaders();
		// A null token sends no Authorization header, which exercises the anonymous path.
		if (token != null) {
			headers.set("Authorization", "Bearer " + token);
		}
		return rest.exchange(url, method, new HttpEntity<>(headers), String.class);
	}

	private void assertError(int code, ResponseEntity<String> response) {
		// Checks that the HTTP status and the JSON code from the error handlers agree, for example
		// 401 for both.
		assertEquals(code, response.getStatusCodeValue());
		assertEquals(code, JSON.parseObject(response.getBody()).getIntValue("code"));
	}

	private String tokenFrom(String secret, long expiration) {
		// Signs a token for "manager" with its own settings, so the secret or lifetime can differ
		// from the application's.
		JwtProperties other = new JwtProperties();
		other.setSecret(secret);
		other.setExpiration(expiration);
		JwtTokenUtil util = new JwtTokenUtil();
		util.setProperties(other);
		return util.generateToken(User.withUsername("manager").password("").authorities("admin").build());
	}

	@Test
	void moduleLoadsWithItsFilters() {
		// Both module filters must be in the first security filter chain.
		List<Class<?>> filters = filterChainProxy.getFilterChains().get(0).getFilters().stream()
				.map(Object::getClass).collect(Collectors.toList());
		assertTrue(filters.contains(JwtAuthenticationTokenFilter.class));
		assertTrue(filters.contains(DynamicSecurityFilter.class));
	}

	@Test
	void loginGivesTokenForCurrentUserAndBadCredentialsGet401() {
		JSONObject me = JSON.parseObject(call(HttpMethod.GET, "/user/me", token("manager")).getBody());
		// The values come from the manager user set up at startup: id 1, its phone, and its two
		// permissions as authorities.
		assertEquals(1L, me.getLongValue("id"));
		assertEquals("manager", me.getString("username"));
		assertEquals("13800000001", me.getString("phone"));
		assertEquals(Arrays.asList("/order/list", "admin"), me.getJSONArray("authorities").toJavaList(String.class));

		// A wrong password, a token signed with another secret, and a token whose expiry is one
		// second in the past all end in 401.
		assertError(401, login("manager", "wrong"));
		assertError(401, call(HttpMethod.GET, "/user/me", tokenFrom("another-secret-of-at-least-32-bytes", 600)));
		assertError(401, call(HttpMethod.GET, "/user/me", tokenFrom(properties.getSecret(), -1)));
	}

	@Test
	void loginRules() {
		// /user/me needs a login, while /public/hello is expected to pass without one.
		assertError(401, call(HttpMethod.GET, "/user/me", null));
		assertEquals(200, call(HttpMethod.GET, "/public/hello", null).getStatusCodeValue());
	}

	@Test
	void permissionRules() {
		String clerk = token("clerk");
		// Manager holds the permission "/order/list", which equals the request path, so the path
		// check passes. Clerk holds no permissions and gets 403. /order/public/help uses the same
		// handler but is expected to need no permission.
		assertEquals(200, call(HttpMethod.GET, "/order/list", token("manager")).getStatusCodeValue());
		assertError(403, call(HttpMethod.GET, "/order/list", clerk));
		assertEquals(200, call(HttpMethod.GET, "/order/public/help", clerk).getStatusCodeValue());
	}

	@Test
	void methodSecurity() {
		// Manager holds admin and gets through hasAuthority('admin'); clerk does not hold it and
		// gets 403.
		assertEquals(200, call(HttpMethod.GET, "/admin", token("manager")).getStatusCodeValue());
		assertError(403, call(HttpMethod.GET, "/admin", token("clerk")));
	}

	@Test
	void customizedUserFallsBackToLoginUserAndKeepsChanges() {
		String manager = token("manager");
		// The first read finds no customized entry, falls back to the login user and stores it
		// under the key for user id 1. The PUT changes that stored copy, and the next read returns
		// it.
		assertEquals("13800000001", JSON.parseObject(call(HttpMethod.GET, "/user/profile", manager).getBody()).getString("phone"));
		assertTrue(RedisTemplateFactory.getInstance().getStringRedisTemplate().hasKey(":cust_user_key:1"));
		call(HttpMethod.PUT, "/user/profile?phone=13900000009", manager);
		assertEquals("13900000009", JSON.parseObject(call(HttpMethod.GET, "/user/profile", manager).getBody()).getString("phone"));
	}

	@Test
	void logoutEndsTheToken() {
		String manager = token("manager");
		// Logout removes the cached user, so the same unexpired token no longer authenticates.
		assertEquals(200, call(HttpMethod.POST, "/user/logout", manager).getStatusCodeValue());
		assertError(401, call(HttpMethod.GET, "/user/me", manager));
	}

	@Test
	void securityUtilsWithoutLoginThrowUnauthorized() {
		String message = AuthException.AuthError.UN_AUTHORIZED.ofException().getMessage();
		// Both a missing authentication and an anonymous token count as not logged in.
		for (Authentication authentication : Arrays.asList(null,
				new AnonymousAuthenticationToken("key", "anonymousUser", AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")))) {
			SecurityContextHolder.getContext().setAuthentication(authentication);
			for (Supplier<?> getter : Arrays.<Supplier<?>>asList(SecurityUtils::getCurrentUser, SecurityUtils::getCurrentUsername,
					SecurityUtils::getCurrentUserId, SecurityUtils::getCurrentUserPhone, () -> SecurityUtils.getCustomizeUser(LoginUser.class))) {
				// Every getter must throw with the UN_AUTHORIZED message.
				assertEquals(message, assertThrows(AuthException.class, getter::get).getMessage());
			}
		}
		// Resets the context that this test set on its thread.
		SecurityContextHolder.clearContext();
	}

	@Test
	void byteTemplateKeepsBytes() {
		byte[] key = "security-test:bytes".getBytes();
		// The values include 0 and the signed byte extremes, which must round-trip unchanged
		// through the byte template.
		byte[] value = { 0, -1, 10, 127, -128 };
		RedisTemplateFactory.getInstance().getRedisTemplate().delete(key);
		RedisTemplateFactory.getInstance().getRedisTemplate().opsForValue().set(key, value);
		assertArrayEquals(value, RedisTemplateFactory.getInstance().getRedisTemplate().opsForValue().get(key));
	}

}
