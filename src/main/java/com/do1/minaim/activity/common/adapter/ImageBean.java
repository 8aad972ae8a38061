package com.do1.minaim.activity.common.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：文件夹名、封面图片和其中的图片
 */
public class ImageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String folderName;
	private String topImagePath;
	private List<ImageChildBean> childPicList = new ArrayList<ImageChildBean>();

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public List<ImageChildBean> getChildPicList() {
		return childPicList;
	}

	public void setChildPicList(List<ImageChildBean> childPicList) {
		this.childPicList = childPicList;
	}
}
