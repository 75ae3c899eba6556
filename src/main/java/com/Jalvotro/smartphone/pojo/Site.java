/*
 * Holds one site's account, token, channel, FTP and status values as strings, with the fields
 * declared after the accessors. Every field starts as an empty string, so a getter returns ""
 * rather than null until a setter stores something else. A setter given null makes that getter
 * return null. toString builds one line from most of the fields in its own order, starting with
 * new_state and status.
 */
package com.Jalvotro.smartphone.pojo;

public class Site {
	public String getSite_name() {
		return site_name;
	}
	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getAccessToken() {
		return access_token;
	}
	public void setAccessToken(String access_token) {
		this.access_token = access_token;
	}
	public String getRefreshToken() {
		return refresh_token;
	}
	public void setRefreshToken(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public String getMacKey() {
		return mac_key;
	}
	public void setMacKey(String mac_key) {
		this.mac_key = mac_key;
	}
	public String getCreatedAt() {
		return created_at;
	}
	public void setCreatedAt(String created_at) {
		this.created_at = created_at;
	}
	public String getCName() {
		return c_name;
	}
	public void setCName(String c_name) {
		this.c_name = c_name;
	}
	public String getChID() {
		return ch_id;
	}
	public void setChID(String ch_id) {
		this.ch_id = ch_id;
	}
	public String getFTPUrl() {
		return ftp_url;
	}
	public void setFTPUrl(String ftp_url) {
		this.ftp_url = ftp_url;
	}
	public String getFTPAcc() {
		return ftp_acc;
	}
	public void setFTPAcc(String ftp_acc) {
		this.ftp_acc = ftp_acc;
	}
	public String getFTPPas() {
		return ftp_pas;
	}
	public void setFTPPas(String ftp_pas) {
		this.ftp_pas = ftp_pas;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	/**
	 * The field is named new_state and the accessors getNew and setNew because new is a reserved
	 * word in Java and cannot name a field.
	 */
	public String getNew() {
		return new_state;
	}
	public void setNew(String new_state) {
		this.new_state = new_state;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * The accessor spellings are not uniform: getTime_Zone and getCvr_active keep underscores
	 * while getUserId and getLoginId do not, so callers must use the exact names shown.
	 */
	public String getTime_Zone() {
		return time_zone;
	}
	public void setTime_Zone(String time_zone) {
		this.time_zone = time_zone;
	}
	public String getUserId() {
		return user_id;
	}
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	public String getLoginId() {
		return login_id;
	}
	public void setLoginId(String login_id) {
		this.login_id = login_id;
	}
	public String getLoginPassword() {
		return login_password;
	}
	public void setLoginPassword(String login_password) {
		this.login_password = login_password;
	}
	public String getCvr_active() {
		return cvr_active;
	}
	public void setCvr_active(String cvr_active) {
		this.cvr_active = cvr_active;
	}
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	/**
	 * Each field is initialised here rather than left null, so right after construction a caller
	 * can test it with isEmpty or equals("") without a null check.
	 */
	private String site_name="";
	private String username="";
	private String password="";
	private String access_token="";
	private String refresh_token="";
	private String mac_key="";
	private String created_at="";
	private String c_name="";
	private String ch_id="";
	private String ftp_url="";
	private String ftp_acc="";
	private String ftp_pas="";
	private String active="";
	private String new_state="";
	private String status="";
	private String email="";
	private String time_zone="";
	private String user_id="";
	private String login_id="";
	private String login_password="";
	private String cvr_active="";
	private String folder="";
	
	@Override
	public String toString() {
		// The output leaves out site_name, refresh_token, cvr_active and folder, so those values
		// never appear in text built from toString.
		return "Site [new= "+ new_state +", status=" + status + ", username=" + username 
				+ ", email=" + email + ", password=" + password
				+ ", access_token=" + access_token
				+ ", mac_key=" + mac_key + ", created_at=" + created_at
				+ ", c_name=" + c_name + ", ch_id=" + ch_id + ", ftp_url="
				+ ftp_url + ", ftp_acc=" + ftp_acc + ", ftp_pas=" + ftp_pas
				+ ", time_zone=" + time_zone + ", user_id=" + user_id
				+ ", login_id=" + login_id + ", login_password="
				+ login_password + ", active=" + active + "]";
	}
}
