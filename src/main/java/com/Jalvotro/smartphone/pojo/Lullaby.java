package com.Jalvotro.smartphone.pojo;

/**
 * One lullaby the camera can play.
 */
public class Lullaby {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
