/*
 * Holds one channel's ID and name, each set separately.
 */
package com.Jalvotro.smartphone.pojo;

/**
 * One streaming channel.
 */
public class Channel {
	private String ID;
	private String name;

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setName(String name) {
		this.name = name;
	}
}
