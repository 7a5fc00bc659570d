/*
 * Test host that uses the module. It keeps two users in memory, checks passwords at login, caches
 * the user JSON in Redis under the key the token filter reads, and returns a token. The other
 * endpoints read or change the current user through SecurityUtils, or serve paths used to test the
 * path and method rules.
 */
package com.jk.project.security.example;

import com.alibaba.fastjson.JSON;
import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.constant.AuthConstant;
import com.jk.project.security.model.LoginUser;
import com.jk.project.security.utils.JwtTokenUtil;
import com.jk.project.security.utils.SecurityUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例宿主应用: 引入本模块的jar, 只做登录和业务接口
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

	/**
	 * Filled once in init and only read afterwards; keyed by username.
	 */
	private final Map<String, LoginUser> users = new HashMap<>();

	@Autowired
	private PasswordEncoder passwordEncoder;

	@Autowired
	private JwtTokenUtil jwtTokenUtil;

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@PostConstruct
	public void init() {
		// Manager gets the path permission "/order/list" and the authority admin; clerk gets no
		// permissions at all.
		addUser(1L, "manager", "13800000001", "/order/list", "admin");
		addUser(2L, "clerk", "13800000002");
	}

	private void addUser(Long id, String username, String phone, String... permissions) {
		LoginUser user = new LoginUser();
		user.setCurrentUserId(id);
		user.setUsername(username);
		// The password is username plus "123", for example "manager123", and is stored only in
		// encoded form.
		user.setPassword(passwordEncoder.encode(username + "123"));
		user.setPhone(phone);
		user.setPermissions(Arrays.asList(permissions));
		users.put(username, user);
	}

	@PostMapping("/login")
	public String login(String username, String password) {
		LoginUser user = users.get(username);
		// An unknown user, a missing password and a mismatch all give the same error, which the
		// test expects as 401.
		if (user == null || password == null || !passwordEncoder.matches(password, user.getPassword())) {
			throw new BadCredentialsException("用户名或密码错误");
		}
		// The cache is written before the token is returned, so the first request with that token
		// already finds the user.
		RedisTemplateFactory.getInstance().getStringRedisTemplate().opsForValue()
				.set(String.format(AuthConstant.AUTH_USER_DETAIL_KEY, SecurityUtils.prefix, username), JSON.toJSONString(user));
		return jwtTokenUtil.generateToken(user);
	}

	@GetMapping("/public/hello")
	public String hello() {
		return "hello";
	}

	@GetMapping("/user/me")
	public Map<String, Object> me() {
		Map<String, Object> me = new LinkedHashMap<>();
		me.put("id", SecurityUtils.getCurrentUserId());
		me.put("username", SecurityUtils.getCurrentUsername());
		me.put("phone", SecurityUtils.getCurrentUserPhone());
		me.put("authorities", AuthorityUtils.authorityListToSet(SecurityUtils.getCurrentUser().getAuthorities()));
		return me;
	}

	@GetMapping("/user/profile")
	public LoginUser profile() {
		return SecurityUtils.getCustomizeUser(LoginUser.class);
	}

	@PutMapping("/user/profile")
	public LoginUser updateProfile(String phone) {
		LoginUser user = SecurityUtils.getCustomizeUser(LoginUser.class);
		user.setPhone(phone);
		// Stores the changed user so that later reads of the customized user see the new phone.
		return SecurityUtils.setCustomizeUser(user);
	}

	@PostMapping("/user/logout")
	public void logout() {
		// Ends the login by deregistering the current user, which the test shows makes the token
		// fail.
		SecurityUtils.deregister(SecurityUtils.getCurrentUsername());
	}

	/**
	 * Two paths share one handler, so only the path-based permission rule tells them apart.
	 */
	@GetMapping({ "/order/list", "/order/public/help" })
	public String order() {
		return "order";
	}

	/**
	 * Checked by method security against the authorities of the cached user.
	 */
	@PreAuthorize("hasAuthority('admin')")
	@GetMapping("/admin")
	public String admin() {
		return "admin";
	}

}
