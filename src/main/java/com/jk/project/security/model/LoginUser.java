/*
 * Login user that also carries a phone number, cached and restored along with the other fields.
 */
package com.jk.project.security.model;

public class LoginUser extends SecurityUser {

	private static final long serialVersionUID = 1L;

	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
