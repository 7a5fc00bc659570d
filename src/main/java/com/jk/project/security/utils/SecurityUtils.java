/*
 * Reads the logged-in principal from Spring Security's context and caches per-user detail JSON in
 * Redis under prefix-qualified keys. Auth-user entries are keyed by username and custom-user
 * entries by user ID. getCustomizeUser reads the custom entry first; if that is empty, it copies
 * the auth entry into it through setCustomizeUser. Every method except deregister needs an
 * authenticated, non-anonymous context and throws UN_AUTHORIZED otherwise.
 */
package com.jk.project.security.utils;

import com.alibaba.fastjson.JSON;
import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.constant.AuthConstant;
import com.jk.project.security.exception.AuthException;
import com.jk.project.security.model.LoginUser;
import com.jk.project.security.model.SecurityUser;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 安全服务工具类
 * 
 */
public class SecurityUtils {

	private static final Logger log = LoggerFactory.getLogger(SecurityUtils.class);
	
	/**
	 * Public and mutable, it fills the first %s of both key templates; with "" and user ID 42 the
	 * custom key is ":cust_user_key:42".
	 */
	public static String prefix = "";
    /**
     * 获取用户
     * @return
     */
	public static UserDetails getCurrentUser() {
		Authentication authentication = getAuthentication();
		// The cast assumes the principal implements UserDetails; any other principal type raises
		// ClassCastException.
		return (UserDetails) authentication.getPrincipal();
	}

    /**
     * 获取用户账号
     * @return
     */
	public static String getCurrentUsername() {
		Authentication authentication = getAuthentication();
		UserDetails userDetails = (UserDetails) authentication.getPrincipal();
		return userDetails.getUsername();
	}

	private static Authentication getAuthentication() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// An anonymous token counts as not logged in, the same as having no authentication.
		if(authentication == null || authentication instanceof AnonymousAuthenticationToken) {
			throw AuthException.AuthError.UN_AUTHORIZED.ofException();
		}
		return authentication;
	}
	
	public static <T extends SecurityUser> T getCustomizeUser(Class<T> clazz) {
		// Both lookups run before any Redis access, so an unauthenticated caller gets
		// UN_AUTHORIZED rather than null; the username is only used by the fallback below.
		Long userId = getCurrentUserId();
		String username = getCurrentUsername();
		String realKey = String.format(AuthConstant.CUSTOM_USER_DETAIL_KEY, prefix, userId);
		StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
		if(StringUtils.isEmpty(realKey)) {
            log.error("get operation key can not be null, now return null");
            return null;
        }
		String json = redisTemplate.opsForValue().get(realKey);
		if(StringUtils.isEmpty(json)) {
			// fall back to the cached auth user and store it as the customized user
			realKey = String.format(AuthConstant.AUTH_USER_DETAIL_KEY, prefix, username);
			json = redisTemplate.opsForValue().get(realKey);
			if(StringUtils.isEmpty(json)) {
				log.error("cache value is null, now return null");
				return null;
			}
			// The auth entry is parsed into the caller's class and then written under the custom
			// key, so the next call is served by the first lookup. If that write fails, its null
			// result is ignored and the parsed user is still returned.
			T cusUser = JSON.parseObject(json, clazz);
			setCustomizeUser(cusUser);
			return cusUser;
		}
		return JSON.parseObject(json, clazz);
	}
	
	public static <T extends SecurityUser> T setCustomizeUser(T user) {
		 String jsonValue = JSON.toJSONString(user);
		 Long userId = getCurrentUserId();
		 String realKey = String.format(AuthConstant.CUSTOM_USER_DETAIL_KEY, prefix, userId);
		 StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
	        if(StringUtils.isEmpty(realKey)) {
	            log.error("get operation key can not be null, now return null");
	            return null;
	        }
	        try {
	            if(log.isDebugEnabled()) {
	                log.debug(" operation choose {} for key-->{}, expire milliseconds-->{}s",new Object[]{"new Object[]{JedisUtil.getHostInfoFromJedis(this.jedis)",realKey,168 * 3600 * 1000L});
	            }
	            // 168 * 3600 * 1000 is 604,800,000 ms, which is seven days and still fits in an
	            // int; each call overwrites the entry and restarts its expiry.
	            redisTemplate.opsForValue().set(realKey, jsonValue, 168 * 3600 * 1000, TimeUnit.MILLISECONDS);
	        } catch (Exception e) {
	            // A failed Redis write is logged and reported to the caller as null instead of
	            // being thrown.
	            log.error(" operation  error ,choose {} for key {}",new Object[]{"new Object[]{JedisUtil.getHostInfoFromJedis(this.jedis)",realKey,e});
	            return null;
	        }
		return user;
	}

    /**
     * 获取用户ID
     * @return 当前用户ID
     */
    public static Long getCurrentUserId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(authentication == null || authentication instanceof AnonymousAuthenticationToken) {
            throw AuthException.AuthError.UN_AUTHORIZED.ofException();
        }
        // The principal must implement SecurityUser; the ID comes from that object, not from
        // Redis.
        SecurityUser loginUser = (SecurityUser) authentication.getPrincipal();
        return loginUser.getCurrentUserId();
    }
    
    /**
     * 获取用户phone
     * @return 当前用户phone
     */
    public static String getCurrentUserPhone() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(authentication == null || authentication instanceof AnonymousAuthenticationToken) {
            throw AuthException.AuthError.UN_AUTHORIZED.ofException();
        }
        // This needs the narrower LoginUser principal type, while getCurrentUserId accepts any
        // SecurityUser.
        LoginUser loginUser = (LoginUser)authentication.getPrincipal();
        return loginUser.getPhone();
    }
    
    public static void deregister(String username) {
        // Only the username-keyed auth entry is deleted; the custom entry keyed by user ID stays
        // until its seven-day expiry.
        String realKey = String.format(AuthConstant.AUTH_USER_DETAIL_KEY, prefix, username);
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        redisTemplate.delete(realKey);
    }
}
