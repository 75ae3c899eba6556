package com.dorrevex.cube.entity;

/**
 * 本地存储摄像机信息实体
 * 
 *
 */
public class LoginInfo{
	
	/**
	 * Gson saves these fields under their names, so renaming a field leaves that field unread in
	 * entries already stored.
	 */
	String cameraId;
	String cameraName;
	String password;
	String isSavePassword;
	
	/**
	 * Gson uses this no-arg constructor when reading saved entries.
	 */
	public LoginInfo(){

	}

	/**
	 * 获取摄像机id
	 * @return 摄像机id
	 */
	public String getCameraId() {
		return cameraId;
	}
	/**
	 * 设置摄像机id
	 * @param cameraId 摄像机id
	 */
	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}
	/**
	 * 获取摄像机名称
	 * @return 摄像机名称
	 */
	public String getCameraName() {
		return cameraName;
	}
	/**
	 * 设置摄像机名称
	 * @param cameraName 摄像机名称
	 */
	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	/**
	 * 获取登录密码
	 * @return 摄像机密码
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * 设置登录密码
	 * @param password 摄像机密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * 获取是否保存密码，0:不保存,1:保存
	 * @return 是否保存
	 */
	public String getIsSavePassword() {
		return isSavePassword;
	}
	/**
	 * 设置是否保存密码，0:不保存,1:保存
	 * @param isSavePassword 是否保存
	 */
	public void setIsSavePassword(String isSavePassword) {
		this.isSavePassword = isSavePassword;
	}

	
	@Override
	public String toString() {
		// The password is masked because update writes this object to the log.
		return "LoginInfo [cameraId=" + cameraId + ", cameraName="
				+ cameraName + ", password=" + (password == null ? null : "***") + " ,isSavePassword="
				+ isSavePassword + "]";
	}


}
