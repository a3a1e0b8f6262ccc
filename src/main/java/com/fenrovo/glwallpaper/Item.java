package com.fenrovo.glwallpaper;

/**
 * An entry of the presets spinner: value is the file, info says where it lies ("preset" or "save").
 */
public class Item {
	public String name;
	public String value;
	public String info;

	public Item(String name, String value, String info) {
		this.name = name;
		this.value = value;
		this.info = info;
	}

	@Override
	public String toString() {
		return name;
	}
}
