/*
 * Serializable value object holding thirteen string fields, all filled from one map of decoded
 * fields. The constructor turns every entry into a string, and the getters and setters read and
 * replace the fields directly. getActionUrl is the only accessor that changes data: it normalises
 * the stored URL when it is read.
 */
package com.do1.minaim.activity.me.setting;

import java.io.Serializable;
import java.util.Map;

/**
 * 我的收藏
 * 
 */
public class MyCollectModel implements Serializable{

	/**
	 * Java serialization compares this value, so changing it makes copies serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	//"actionType":"dsp_ph",
	private String actionType;
    //"actionUrl":""
	private String actionUrl;
	//"author":""
	private String author;
	//"favId":"","favTime":""
	private String favId,favTime;
	//"imUserId":200001,"senderType":"1","showType":2
	private String imUserId;
	private String senderType;
	private String showType;
	// "targetId":"id","targetName":"","targetPhoto":"user.jpeg","targetTitle":"","targetType":"1"
	private String targetId, targetName, targetPhoto,targetTitle, targetType;

	
	/**
	 * Each entry is converted with toString, so a numeric entry such as imUserId 200001 becomes
	 * "200001". A missing key or a null value throws NullPointerException, and then no object is
	 * created, so the map must carry all thirteen keys with non-null values.
	 */
	public MyCollectModel(Map<String,Object> detailMap){
		this.actionType = detailMap.get("actionType").toString();
		this.actionUrl = detailMap.get("actionUrl").toString();
		this.author = detailMap.get("author").toString();
		this.favId = detailMap.get("favId").toString();
		this.favTime = detailMap.get("favTime").toString();
		this.imUserId = detailMap.get("imUserId").toString();
		this.senderType = detailMap.get("senderType").toString();
		this.showType = detailMap.get("showType").toString();
		this.targetId = detailMap.get("targetId").toString();
		this.targetName = detailMap.get("targetName").toString();
		this.targetPhoto = detailMap.get("targetPhoto").toString();
		this.targetTitle = detailMap.get("targetTitle").toString();
		this.targetType = detailMap.get("targetType").toString();
	}

	public String getActionType() {
		return actionType;
	}


	public void setActionType(String actionType) {
		this.actionType = actionType;
	}


	public String getActionUrl() {
		if(actionUrl != null && !"".equals(actionUrl) && !actionUrl.startsWith("http")) {
			actionUrl = "http://"+actionUrl;
		}
		return actionUrl;
	}


	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}


	public String getAuthor() {
		return author;
	}


	public void setAuthor(String author) {
		this.author = author;
	}


	public String getFavId() {
		return favId;
	}


	public void setFavId(String favId) {
		this.favId = favId;
	}


	public String getFavTime() {
		return favTime;
	}


	public void setFavTime(String favTime) {
		this.favTime = favTime;
	}


	public String getImUserId() {
		return imUserId;
	}


	public void setImUserId(String imUserId) {
		this.imUserId = imUserId;
	}


	public String getSenderType() {
		return senderType;
	}


	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}


	public String getShowType() {
		return showType;
	}


	public void setShowType(String showType) {
		this.showType = showType;
	}


	public String getTargetId() {
		return targetId;
	}


	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}


	public String getTargetName() {
		return targetName;
	}


	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}


	public String getTargetPhoto() {
		return targetPhoto;
	}


	public void setTargetPhoto(String targetPhoto) {
		this.targetPhoto = targetPhoto;
	}


	public String getTargetTitle() {
		return targetTitle;
	}


	public void setTargetTitle(String targetTitle) {
		this.targetTitle = targetTitle;
	}


	public String getTargetType() {
		return targetType;
	}


	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	
}
