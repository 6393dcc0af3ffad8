/*
 * Holds one child row's label, which the adapter shows, plus a tag string.
 */
package com.dalbebex.tej;

public class ExpandListChild {

	private String Name;
	private String Tag;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public void setTag(String tag) {
		this.Tag = tag;
	}
}
