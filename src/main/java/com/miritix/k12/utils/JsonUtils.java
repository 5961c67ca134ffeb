/*
 * Reads values from fastjson objects and arrays, replacing failures with empty results instead of
 * throwing.
 */
package com.miritix.k12.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * Json工具类
 */
public class JsonUtils {
	
	public JsonUtils() {
		
	}
	
	/**
	 * 根据JSONObject的key转换为String类型数据
	 * @param jsonObj
	 * @param key
	 * @return
	 */
	public static String parserJSONObject(JSONObject jsonObj, String key) {
		// Any exception, including one from a null jsonObj, returns "". A missing key or null
		// value also ends as "" through the isEmpty check.
		String result = "";
		try {
			result = jsonObj.getString(key);
		} catch (Exception e) {
			return result;
		} 
		
		if (StringUtils.isEmpty(result)) {
			result = "";
		}
		
		return result;
	}
	
	public static JSONObject parserJSONObject(JSONArray jsonArr, int position) {
		// An out-of-range position or a non-object element makes the exception path return a new
		// empty JSONObject.
		JSONObject jsonObj = null;
		try {
			jsonObj = jsonArr.getJSONObject(position);
		} catch (Exception e) {
			jsonObj = new JSONObject();
		} 
		
		return jsonObj;
	}

}
