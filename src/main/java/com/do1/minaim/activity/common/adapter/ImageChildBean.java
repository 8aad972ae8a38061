/*
 * Serializable data holder for one picture: its path, size text, name, file handle and a selection
 * flag, each stored and returned by plain accessors with no validation or conversion.
 */
package com.do1.minaim.activity.common.adapter;

import java.io.File;
import java.io.Serializable;

public class ImageChildBean implements Serializable {
	/**
	 * The fixed version ID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	
	private String picPath;
	/**
	 * Size is kept as text, so no numeric format is enforced.
	 */
	private String picSize;
	private String picName;
	/**
	 * Starts false until setSelected is called.
	 */
	private boolean isSelected;
	private File picFile;
	
	public ImageChildBean() {
		
	}

	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getPicSize() {
		return picSize;
	}
	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public File getPicFile() {
		return picFile;
	}

	public void setPicFile(File picFile) {
		this.picFile = picFile;
	}
}
