/*
 * Holds the envelope of one request. It carries routing ids and versions, the sender account read
 * from shared preferences, and a random message id. A RequestData inside it pairs the shared
 * BaseHeader with a RequestBody of parameters. The constructor fills most fields. sid, the body,
 * enyData and any real signature are left for the setters, and the body is set through
 * getData().setData.
 */
package com.miritix.k12.network.v1.protocol;

import android.content.Context;

import com.miritix.k12.utils.AppUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.UUID;

/**
 * 请求的基类封装
 * 
 */
public class BaseParameter {
	/** 消息ID */
	private String msgId = UUID.randomUUID().toString();
	/** 发送者ID */
	private String sid;
	/** 接收者rid */
	private String rid;
	/** 接收者版本号 */
	private String rver;
	/** 发送者版本号 */
	private String sver;
	/** 发送者帐号 */
	private String useraccount;
	/**
	 * Fixed to "ANDROID" by the constructor; this class offers no getter or setter for it.
	 */
	private String clientOSType;
	/** 记录请求数据 */
	private RequestData data;

	/** 结果标识符 */
	private String tid;
	/** 结果版本号 */
	private String tver;

	/** 参数的签名串 */
	private String signature;
	/** 加密数据 */
	private String enyData;

	/**
	 * ver sets both rver and tver. Example: new BaseParameter(ctx, "r", "t", null) gives rver =
	 * tver = "V1000", while passing "V2000" gives both "V2000".
	 */
	public BaseParameter(Context ctx, String rid, String tid, String ver) {
		super();
		// getTagString returns "" rather than null when no account is stored.
		useraccount = SharedPreferencesInfo.getTagString(ctx, SharedPreferencesInfo.ACCOUNT);
		this.rid = rid;
		this.tid = tid;
		// sver is the app's version code as a string, unlike rver and tver, which come from ver.
		this.sver = AppUtil.getVersionCode(ctx) + "";
		this.clientOSType = "ANDROID";
		if (ver != null) {
			this.rver = ver;
			this.tver = ver;
		} else {
			this.tver = "V1000";
			this.rver = "V1000";
		}

		// RequestData is an inner class, so it is created through this instance. Its data field
		// stays null until setData is called.
		this.data = new RequestData(ctx);
		// The signature starts as an empty string, while sid and enyData stay null until set.
		this.signature = "";
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRver() {
		return rver;
	}

	public void setRver(String rver) {
		this.rver = rver;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTver() {
		return tver;
	}

	public void setTver(String tver) {
		this.tver = tver;
	}

	public String getSver() {
		return sver;
	}

	public void setSver(String sver) {
		this.sver = sver;
	}

	public String getUseraccount() {
		return useraccount;
	}

	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public RequestData getData() {
		return data;
	}

	public void setData(RequestData data) {
		this.data = data;
	}

	public String getEnyData() {
		return enyData;
	}

	public void setEnyData(String enyData) {
		this.enyData = enyData;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * 请求数据， 一个类封装
	 * 
	 * 
	 */
	public class RequestData {
		/** 请求的头部参数，设备信息等通用参数 */
		public BaseHeader header;
		/** 请求的参数列表 */
		public RequestBody data;

		/**
		 * Every RequestData built here holds the same BaseHeader object. Changing a field of that
		 * header changes it for every request that still refers to it.
		 */
		public RequestData(Context ctx) {
			this.header = BaseHeader.initHeader(ctx);
		}

		public BaseHeader getHeader() {
			return header;
		}

		public void setHeader(BaseHeader header) {
			this.header = header;
		}

		public RequestBody getData() {
			return data;
		}

		public void setData(RequestBody data) {
			this.data = data;
		}
	}
}
