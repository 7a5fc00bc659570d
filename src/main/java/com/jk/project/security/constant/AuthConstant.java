/*
 * Names for current-login and app attributes, plus two Redis key templates whose first %s is a
 * prefix and second an identifier.
 */
package com.jk.project.security.constant;

public interface AuthConstant {
	
	String CURRENT_LOGIN_USER_ID = "current_login_user_id";
	
	String CURRENT_APP_ID_TYPE = "current_app_id_type";
	
	String CURRENT_APP_ID = "current_app_id";

	String CURRENT_USER_ID = "current_user_id";
	
	String CURRENT_USER_IP = "current_user_ip";
	
	String CURRENT_USER_NAME = "current_user_name";
	
	String CURRENT_USER_HYS_UID = "current_user_hys_uid";

	String CURRENT_USER_HYS_SID = "current_user_hys_sid";
	
	String CURRENT_USER_ODY_UT = "current_user_ody_ut";
	
	String CURRENT_USER_ODY_UID = "current_user_ody_uid";
	
	String CHANNEL_SERVICE_CODE = "channelCode";
	
	/**
	 * Filled with prefix and username, e.g. "app" and "bob" give "app:auth_user_key:bob".
	 */
	String AUTH_USER_DETAIL_KEY = "%s:auth_user_key:%s";
	
	String CUSTOM_USER_DETAIL_KEY = "%s:cust_user_key:%s";
	
}
