/*
 * Holds a request's tid and rid, set by the constructor.
 */
package com.miritix.k12.model;

public class RequestInterfaceBody {

	public RequestInterfaceBody(String tId, String rId){
		this.tid = tId;
		this.rid = rId;
	}

	public String tid;//请求的唯一号

	public String rid;
}
