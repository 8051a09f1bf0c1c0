package com.Smart.dream.types;

/**
 * One row of the Settings list: the label, the numeric ID the click handler switches on, and the
 * icon drawable.
 */
public class SettingsType {

	private String name;
	private int id;
	private int img;

	public SettingsType(String name, int id, int img) {
		this.name = name;
		this.id = id;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public int getID() {
		return id;
	}

	public int getImg() {
		return img;
	}
}
