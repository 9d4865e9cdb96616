/*
 * A message row stored in the local database through xUtils and keyed by pmid. Only status has a
 * setter; MyMessageActivity changes it from "0" to "2" once the message is shown.
 */
package com.valvivo.ieepparent.business_modules.home.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 消息：系统消息或公众号消息（publicid不为空）
 */
public class Message {
	/**
	 * As the primary key, pmid makes saveOrUpdate replace the row with the same pmid instead of
	 * adding one.
	 */
	@Id
	private String pmid;
	/**
	 * "-1"为已撤回的消息
	 */
	private String action;
	/**
	 * "0"未读
	 */
	private String status;
	private String date;
	private String title;
	private String content;
	private String publicid;
	private String filedesc;
	private String fileurl;
	private String contenturl;

	public String getPmid() {
		return pmid;
	}

	public String getAction() {
		return action;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPublicid() {
		return publicid;
	}

	public String getFiledesc() {
		return filedesc;
	}

	public String getFileurl() {
		return fileurl;
	}

	public String getContenturl() {
		return contenturl;
	}
}
