/*
 * A serializable mission record that also serves as a group container. Single-mission fields are
 * filled by the 15-argument constructor or by setters; group metadata and child missions sit in
 * public fields. addMission nests missions under a group object, and copyFrom clones one mission's
 * scalar data into another. Because of the xUtils @Id annotation, mission_type, not mission_ID, is
 * the database key column.
 */
package com.valvivo.ieepparent.business_modules.home.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;

public class Mission implements Serializable{
	
	private String mission_ID;
	/**
	 * xUtils treats this field as the primary key, so stored rows are unique by mission_type; two
	 * missions sharing a type map to the same row.
	 */
	@Id
	private String mission_type;
	private String icon;
	private String title;
	private String contents;
	private String key_word;
	private String money_icon;
	private String mission_group;
	private String url;
	private String adddate;
	private String kid;
	private String cid;
	private String userid;
	private String status;
	private String missiondate;
	
	/**
	 * Group fields are public and set directly rather than through the constructor, so they stay
	 * null on a plain mission.
	 */
	public String group_id;
	public String group_title;
	public String group_describe;
	
	/**
	 * Defaults to 0 and is not copied by copyFrom.
	 */
	public int reddot;
	
	/**
	 * Stays null until the first addMission call, so readers must allow for a null list on groups
	 * with no children.
	 */
	public ArrayList<Mission> array_missions;
	
    public Mission(){
		
	}
    
    
    /**
     * Takes every scalar mission field except the group fields, reddot and the child list, which
     * keep their defaults.
     */
    public Mission(String mission_ID, String mission_type, String icon, String title, String contents, String key_word, String money_icon, String mission_group, String url, String adddate, String kid, String cid, String userid, String status, String missiondate){
    	this.mission_ID = mission_ID;
    	this.mission_type = mission_type;
    	this.icon = icon;
    	this.title = title;
    	this.contents = contents;
    	this.key_word = key_word;
    	this.money_icon = money_icon;
    	this.mission_group = mission_group;
    	this.url = url;
    	this.adddate = adddate;
    	this.kid = kid;
    	this.cid = cid;
    	this.userid = userid;
    	this.status = status;
    	this.missiondate = missiondate;
    }
    
    /**
     * Overwrites all string fields, including the three group fields, with the source's values. It
     * leaves reddot and array_missions untouched. A null ms throws NullPointerException.
     */
    public void copyFrom(Mission ms){
    	this.mission_ID = ms.mission_ID;
    	this.mission_type = ms.mission_type;
    	this.icon = ms.icon;
    	this.title = ms.title;
    	this.contents = ms.contents;
    	this.key_word = ms.key_word;
    	this.money_icon = ms.money_icon;
    	this.mission_group = ms.mission_group;
    	this.url = ms.url;
    	this.adddate = ms.adddate;
    	this.kid = ms.kid;
    	this.cid = ms.cid;
    	this.userid = ms.userid;
    	this.status = ms.status;
    	this.missiondate = ms.missiondate;
    	this.group_id = ms.group_id;
    	this.group_title = ms.group_title;
    	this.group_describe = ms.group_describe;
    }
    
    /**
     * Null arguments are ignored, and duplicates are appended again. The list is created lazily on
     * the first non-null add.
     */
    public void addMission(Mission ms){
    	if(ms != null){
    		if(array_missions == null){
    			array_missions = new ArrayList<Mission>();
    		}
    		array_missions.add(ms);
    	}
    }
    
	public String getMission_ID() {
		return mission_ID;
	}
	public void setMission_ID(String mission_ID) {
		this.mission_ID = mission_ID;
	}
	public String getMission_type() {
		return mission_type;
	}
	public void setMission_type(String mission_type) {
		this.mission_type = mission_type;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getKey_word() {
		return key_word;
	}
	public void setKey_word(String key_word) {
		this.key_word = key_word;
	}
	public String getMoney_icon() {
		return money_icon;
	}
	public void setMoney_icon(String money_icon) {
		this.money_icon = money_icon;
	}
	public String getMission_group() {
		return mission_group;
	}
	public void setMission_group(String mission_group) {
		this.mission_group = mission_group;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public String getKid() {
		return kid;
	}
	public void setKid(String kid) {
		this.kid = kid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMissiondate() {
		return missiondate;
	}
	public void setMissiondate(String missiondate) {
		this.missiondate = missiondate;
	}
	
	/**
	 * Orders by adddate using plain String comparison. This matches time order only when both
	 * values share one zero-padded format. A null adddate on this object throws
	 * NullPointerException.
	 */
	public int compareTo(Mission another) {
		return adddate.compareTo(another.adddate);
	}

}
