/*
 * Spring Security user whose permission strings double as granted authorities. All four account
 * status checks return true, so no account is treated as expired, locked or disabled.
 */
package com.jk.project.security.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户, 以JSON缓存于redis
 */
public class SecurityUser implements UserDetails {

	private static final long serialVersionUID = 1L;

	private Long currentUserId;

	private String username;

	private String password;

	/**
	 * 用户所具有的权限
	 */
	private List<String> permissions = new ArrayList<>();

	/**
	 * Authorities are left out of the JSON and rebuilt from permissions on every call. For
	 * example, ["/order/list", "admin"] gives two authorities with exactly those texts, and the
	 * initial empty list gives none.
	 */
	@Override
	@JSONField(serialize = false, deserialize = false)
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return AuthorityUtils.createAuthorityList(permissions.toArray(new String[0]));
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public Long getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(Long currentUserId) {
		this.currentUserId = currentUserId;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the live list, so changes made through it show in later getAuthorities calls.
	 */
	public List<String> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}

}
