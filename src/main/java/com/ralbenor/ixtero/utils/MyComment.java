/*
 * Plain holder for one comment's id, reply target, author, text and time; only the author and text
 * have getters, so the others can be set but not read back from this class.
 */
package com.ralbenor.ixtero.utils;

/**
 * 朋友圈动态的一条评论（JsonParse 由 LISTER 填入）
 */
public class MyComment {
	private String commentid;// 评论ID
	private String commentto;// 回复对象
	private String commentman;// 评论人
	private String content;// 评论内容
	private String createtime;// 评论时间

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	public void setCommentto(String commentto) {
		this.commentto = commentto;
	}
	public String getCommentman() {
		return commentman;
	}
	public void setCommentman(String commentman) {
		this.commentman = commentman;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
