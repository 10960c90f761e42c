/*
 * Holds the user data a third-party login returns: token, type, openid, nickname and photo. Token,
 * type and openid have getters and setters, while nickname and userphoto only have setters.
 */
package com.quavalor.offer.sina;

/**
 * desc:第三方登录得到的用户信息
 */
public class LoginInfo {
	private String token;
	private String type;
	private String openid;
	private String nickname;
	private String userphoto;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}
}
