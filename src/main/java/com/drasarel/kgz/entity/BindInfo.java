/*
 * Holds one binding record: its id, an int service target and that service's name, each read and
 * written through plain getters and setters.
 */
package com.drasarel.kgz.entity;

/**
 * 绑定信息
 */
public class BindInfo {

	/** 绑定ID */
	private int ID;
	/** 服务对象 */
	private int Server;
	/** 服务名称 */
	private String ServerName;

	public int getID() {

		return ID;
	}

	/**
	 * The parameter iD differs from the field ID only in case, so no this. is needed.
	 */
	public void setID(int iD) {

		ID = iD;
	}

	public int getServer() {

		return Server;
	}

	public void setServer(int server) {

		Server = server;
	}

	public String getServerName() {

		return ServerName;
	}

	public void setServerName(String serverName) {

		ServerName = serverName;
	}
}
