/*
 * Holds the logged-in user in one instance, created and filled from SharedPreferences on the first
 * getInstance. Setters change memory only; sync(context, true) must be called to keep the values.
 */
package com.quavalor.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quavalor.base.SHApplication;

/**
 * The logged-in user, kept in the SharedPreferences file ConfigDefinition.PREFS_DATA.
 */
public class UserInfoManager {
	private static UserInfoManager instance;
	/**
	 * Each field is stored under its own name, misspelling included; the keys in both branches of
	 * sync must match or saved values read back as defaults.
	 */
	private String name, password, newId, moblie, email, displayName, userId, nickName;
	private boolean personInfoState, autoLogin;

	public static UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
			// Needs SHApplication.onCreate to have run, since getContext returns its instance.
			instance.sync(SHApplication.getContext(), false);
		}
		return instance;
	}

	/** Saves the user when save is true, else reads it back. */
	public void sync(Context context, boolean save) {
		// A null context falls back to the application.
		SharedPreferences prefs = (context != null ? context : SHApplication.getContext())
				.getSharedPreferences(ConfigDefinition.PREFS_DATA, Context.MODE_PRIVATE);
		if (save) {
			// commit() writes synchronously on the calling thread; a null string removes its key,
			// so it reads back as "".
			prefs.edit().putString("name", name).putString("password", password).putString("newId", newId)
					.putString("moblie", moblie).putString("email", email).putString("displayName", displayName)
					.putString("userId", userId).putString("nickName", nickName)
					.putBoolean("personInfoState", personInfoState).putBoolean("autoLogin", autoLogin).commit();
		} else {
			// Missing keys read as "" or false, so a first run gives empty strings, not null.
			name = prefs.getString("name", "");
			password = prefs.getString("password", "");
			newId = prefs.getString("newId", "");
			moblie = prefs.getString("moblie", "");
			email = prefs.getString("email", "");
			displayName = prefs.getString("displayName", "");
			userId = prefs.getString("userId", "");
			nickName = prefs.getString("nickName", "");
			personInfoState = prefs.getBoolean("personInfoState", false);
			autoLogin = prefs.getBoolean("autoLogin", false);
		}
	}

	public void print() {
		// Password, displayName and nickName are left out of this log line.
		Log.d("UserInfoManager", name + " " + newId + " " + moblie + " " + email + " " + userId + " " + autoLogin);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isPersonInfoState() {
		return personInfoState;
	}

	public void setPersonInfoState(boolean personInfoState) {
		this.personInfoState = personInfoState;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		// Like every setter, lasts past a restart only after sync(context, true).
		this.autoLogin = autoLogin;
	}
}
