/*
 * Holds a group's label and its child rows. The adapter reads both, and the list stays null until
 * setItems is called.
 */
package com.dalbebex.tej;

import java.util.ArrayList;

public class ExpandListGroup {

	private String Name;
	private ArrayList<ExpandListChild> Items;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public ArrayList<ExpandListChild> getItems() {
		return Items;
	}

	public void setItems(ArrayList<ExpandListChild> items) {
		this.Items = items;
	}
}
