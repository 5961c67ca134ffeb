/*
 * Turns a request-error JSON object into a toast. It shows a "VolleyError" entry as-is, otherwise
 * the "errMsg" field. It falls back to a generic message on null input or a parse exception. It
 * shows nothing without a context.
 */
package com.miritix.k12.network.v1;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.utils.JsonUtils;

/**
 * @Description: 网路请求回调的返回错误处理
 *
 */
public class HttpResponseCallBackError {

	/**
	 * 处理网路请求出现的异常
	 * @param errorMsg 网络请求返回的信息
	 */
	static public void doException(JSONObject errorMsg, Context mContext) {
		StringBuffer errorReal = new StringBuffer();
		if(errorMsg!=null){
			if(errorMsg.containsKey("VolleyError")){
				errorReal.append(errorMsg.getString("VolleyError"));
			}else{
				try {
					JsonUtils.parserJSONObject(errorMsg,"ret");
					String errMsg =  JsonUtils.parserJSONObject(errorMsg,"errMsg");
					errorReal.append(errMsg);
				}catch (Exception e){
					errorReal.append("哈,我们好像出问题了");
				}
			}
		}else{
			errorReal.append("哈,我们好像出问题了");
		}
		if(mContext!=null){
			ToastView.makeText(mContext, errorReal.toString());
		}
	}
}
