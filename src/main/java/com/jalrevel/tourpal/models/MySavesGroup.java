/*
 * Titled group of MySaves entries, appended in call order through addChildren; getChildren returns
 * the group's own list, not a copy.
 */
package com.jalrevel.tourpal.models;

import java.util.ArrayList;
import java.util.List;

public class MySavesGroup {
	private List<MySaves> children;
	private String title;
	
	
	public MySavesGroup(String title) {
		super();
		this.children = new ArrayList<MySaves>();
		this.title = title;
	}
	
	public void addChildren(MySaves child){
		children.add(child);
	}
	
	public List<MySaves> getChildren() {
		return children;
	}
	public String getTitle() {
		return title;
	} 
}
