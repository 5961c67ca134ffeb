/*
 * Serializable record of one friend-circle post, with its likes, comments and poster info. Besides
 * the accessors, it derives display data from the post. picUrl is a '#'-joined list of image paths
 * that becomes full URLs. The comment list becomes an HTML fragment with one clickable link per
 * comment. The like list is edited in place and turned into a line of names.
 */
package com.miritix.k12.model;

import android.text.TextUtils;

import com.miritix.k12.Globals;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 好友圈子实体
 * 
 */
public class FriendDynamics implements Serializable {

	private static final long serialVersionUID = -6045657185096158771L;

	private String circleId;// 朋友圈Id
	private String className;
	private String content;// 留言内容
	private String createDate;// 留言日期
	private String picUrl;// 留言照片Urls
	private String userId;// 发表人Id
	private String userName;// 发表人Name
	private String sclassId;// 班级Id
	private String isLike;
	private String isLikeUser;
	private List<LikeUser> likes;
	private List<FriendDynaComments> comments;// 评论列表
	private Map<String, String> teacherInfo;
	
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<LikeUser> getLikes() {
		return likes;
	}

	public void setLikes(List<LikeUser> likes) {
		this.likes = likes;
	}

	public Map<String, String> getTeacherInfo() {
		return teacherInfo;
	}
	
	public void setTeacherInfo(Map<String, String> teacherInfo) {
		this.teacherInfo = teacherInfo;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<FriendDynaComments> getComments() {
		return comments;
	}

	public void setComments(List<FriendDynaComments> comments) {
		this.comments = comments;
	}

	public String getSclassId() {
		return sclassId;
	}

	public void setSclassId(String sclassId) {
		this.sclassId = sclassId;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public String getIsLikeUser() {
		return isLikeUser;
	}

	public void setIsLikeUser(String isLikeUser) {
		this.isLikeUser = isLikeUser;
	}

	/**
	 * 说说内容是否为空
	 * 
	 * @return
	 */
	public boolean ContentIsNull() {
		return content == null || content.equals("");
	}

	/**
	 * 发的图片是否为空
	 */
	private boolean ImgIsNull() {
		return picUrl == null || picUrl.equals("");
	}

	/**
	 * 返回该条消息图片一张还是多张
	 * 
	 * @return
	 */
	public int ImgType() {
		int type = 1;
		if (ImgIsNull()) {
			// Traced: null or "" gives 0, "a.jpg" gives 1, "a.jpg#b.jpg" gives 2. "a.jpg#" also
			// gives 1, because split drops trailing empty strings.
			type = 0;
		} else {
			String[] urlArray = picUrl.split("#");
			if (urlArray.length > 1) {
				type = 2;
			}
		}
		return type;
	}

	/**
	 * 返回图片的数组
	 * 
	 * @return
	 */
	public List<String> getImgArray() {
		if (!ImgIsNull()) {
			String[] urlArray = picUrl.split("#");
			for(int index = 0 ; index<urlArray.length ; index++){
				// Each stored path is relative, so the server base URL is prefixed in place.
				urlArray[index] = Globals.SERVER_URL+urlArray[index];
			}
			// Arrays.asList returns a fixed-size list backed by the array, so add or remove on it
			// throws.
			return Arrays.asList(urlArray);
		} else {
			return null;
		}
	}

	/**
	 * 消息回复是否为空
	 * 
	 * @return
	 */
	public boolean CommIsNull() {
		return !(comments != null && comments.size() > 0);
	}

	/**
	 * 回复消息
	 * 
	 * @return
	 */

	public StringBuilder getCircleComm() {
		StringBuilder actionText = new StringBuilder();
		int index = -1;
		// comments must be non-null, so callers check CommIsNull first.
		for (FriendDynaComments comment : comments) {
			index++;
			if (comment.byReplyIsExist()
					) {
				// Names and content are HTML-escaped so user text cannot add markup.
				// String.valueOf turns a null name into "null".
				actionText.append(TextUtils.htmlEncode(String.valueOf(comment.getReplyName())));
				// The href carries the comment's index in comments, letting a link handler map a
				// click back to that comment; the first comment is "0".
				actionText.append("<a href='" + index+ "'>"
						+ " 回复" + "  </a>");
				actionText.append(TextUtils.htmlEncode(String.valueOf(comment.getByReplyName())) + ":");
			} else {

				actionText.append(TextUtils.htmlEncode(String.valueOf(comment.getReplyName())) + ":");

			}

			actionText.append("&nbsp;");
			actionText.append("<a href='" + index + "'>"
					+ TextUtils.htmlEncode(String.valueOf(comment.getContent())) + " </a>");
			actionText.append("<br>");
			actionText.append("<br>");
		}
		return actionText;
	}

	/**
	 * 
	 * 返回消息是否存在点赞
	 */
	public boolean LikesNull() {
		return !(likes != null && likes.size() > 0);
	}

	/**
	 * 点赞的用户
	 * 
	 * @return
	 */
	public String GetLikeUser() {
		StringBuffer strlike = new StringBuffer();
		// likes must be non-null, so check LikesNull first.
		for (LikeUser likeuser : likes) {
			strlike.append(likeuser.getLikeName());
			strlike.append("  ");
		}
		return strlike.toString();
	}

	/**
	 * 添加Like
	 */
	public void AddLike(LikeUser likeUsers) {
		likes.add(likeUsers);
	}

	/**
	 * 删除Like
	 */
	public void removeLike(String userId) {
		int index = -1;
		// Only the first entry that matches userId is removed.
		for (int i = 0; i < likes.size(); i++) {
			if (likes.get(i).isCurrentUser(userId)) {
				index = i;
				break;
			}
		}
		if (index != -1)
			likes.remove(index);
	}
	
	/**
	 * 获取圈子发布人的头像
	 * @return
	 */
	public String getCircleUserHead() {
		if (teacherInfo == null || teacherInfo.size() <=0 ) {
			return null;
		}else {
			// The poster's avatar is read from the "head" key and is null when that key is absent.
			return teacherInfo.get("head");
		}
	}

}
