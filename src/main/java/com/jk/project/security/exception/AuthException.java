/*
 * Unchecked exception for authentication failures; AuthError holds fixed messages and builds a new
 * exception on each ofException call.
 */
package com.jk.project.security.exception;

public class AuthException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthException(String message) {
		super(message);
	}

	public enum AuthError {

		UN_AUTHORIZED("暂未登录或token已经过期");

		private final String message;

		AuthError(String message) {
			this.message = message;
		}

		public AuthException ofException() {
			return new AuthException(message);
		}

	}

}
