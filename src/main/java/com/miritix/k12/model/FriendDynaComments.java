/*
 * Serializable record of one comment on a friend-circle post. The "by" fields describe the comment
 * being replied to, and the plain fields describe the comment's own author. byReplyIsExist tells
 * whether the comment is a reply. FriendDynamics.getCircleComm uses it to choose between "name
 * reply name:" and "name:".
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 好友圈子的评论实体
 * 
 */
public class FriendDynaComments implements Serializable {


	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -4526324818299829083L;
	private String commentId;//第一个留言的ID
	private String byCommentId;//回复的留言ID
	private String byReplayRole;//回复的角色
	private String byReplyName;//回复留言的人的姓名
	private String byReplyUserId;//回复的留言的用户ID
	private String content;//留言的内容
	private String replayRole;//留言的角色
	private String replyName;//留言的姓名
	private String replyUserId;//留言的用户ID
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getByCommentId() {
		return byCommentId;
	}
	public void setByCommentId(String byCommentId) {
		this.byCommentId = byCommentId;
	}
	public String getByReplayRole() {
		return byReplayRole;
	}
	public void setByReplayRole(String byReplayRole) {
		this.byReplayRole = byReplayRole;
	}
	public String getByReplyName() {
		return byReplyName;
	}
	public void setByReplyName(String byReplyName) {
		this.byReplyName = byReplyName;
	}
	public String getByReplyUserId() {
		return byReplyUserId;
	}
	public void setByReplyUserId(String byReplyUserId) {
		this.byReplyUserId = byReplyUserId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getReplayRole() {
		return replayRole;
	}
	public void setReplayRole(String replayRole) {
		this.replayRole = replayRole;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	public String getReplyUserId() {
		return replyUserId;
	}
	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
	//回复的人是否存在
	public boolean byReplyIsExist(){
		// Only the replied-to name is checked, so a comment with byCommentId set but an empty
		// byReplyName counts as a plain comment. A null or empty name gives false.
		return  byReplyName != null && !byReplyName.equals("");
	}
}
