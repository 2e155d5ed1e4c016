/*
 * Holds one notice's id, type, creation time, body and title as strings. The constructor takes
 * them in that order, so content comes before title in the argument list.
 */
package com.bribetia.letisgoagent.model;

/**
 * @category 通告
 *
 */
public class CommentsModel {
	
	/**
	 * NoticeType is free text, and nothing in this class limits it to a fixed set of values.
	 */
	private String NoticeID;
	private String NoticeType;
	private String CreateTime;
	private String Content;
	private String Title;
	
	public String getNoticeID() {
		return NoticeID;
	}
	public void setNoticeID(String noticeID) {
		NoticeID = noticeID;
	}
	public String getNoticeType() {
		return NoticeType;
	}
	public void setNoticeType(String noticeType) {
		NoticeType = noticeType;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public CommentsModel(String noticeID, String noticeType, String createTime,
			String content, String title) {
		super();
		NoticeID = noticeID;
		NoticeType = noticeType;
		CreateTime = createTime;
		Content = content;
		Title = title;
	}

}
