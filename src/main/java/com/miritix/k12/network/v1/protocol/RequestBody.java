/*
 * A string-keyed map of request parameters. setPager fills a separate map with the page number and
 * the page size.
 */
package com.miritix.k12.network.v1.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共的请求体
 * 
 */
public class RequestBody extends HashMap<String, Object> {
	private Map<String, String> pagerMap = new HashMap<String, String>();

	/**
	 * Clears and reuses one map per body, so the returned map changes on the next call. It is not
	 * put into this body.
	 */
	public Map<String, String> setPager(String currentPage, String pagerSize) {
		pagerMap.clear();
		pagerMap.put("page", currentPage);
		pagerMap.put("pageRecorders", pagerSize);

		return pagerMap;
	}

}
