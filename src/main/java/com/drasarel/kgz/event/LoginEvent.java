/*
 * Event whose action string lets receivers tell which flow asked for the login. It cannot be
 * changed after it is built.
 */
package com.drasarel.kgz.event;

/**
 * 登录成功 (action = 打开登录页时带的 "action")
 */
public class LoginEvent {

	private String action;

	public LoginEvent(String action) {

		this.action = action;
	}

	public String getAction() {

		return action;
	}
}
