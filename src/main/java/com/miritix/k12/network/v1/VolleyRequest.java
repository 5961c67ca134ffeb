/*
 * Sends requests to the server over Volley, encrypting each request's payload and turning each
 * reply or failure into a callback. excuteString posts form fields, and excuteMultiPart posts
 * files plus form fields. Both make a new DES key per call, encrypt the Gson JSON of
 * requestObject.getData() with it, and encrypt that key with the RSA public key from Globals. The
 * wrapped requestObject then goes into a "json" field. Replies pass through parseResponse, which
 * checks the header's ret value, and transport or parse failures pass through parseVolleyError.
 * Both request queues are static and created lazily, and cancelAll works on the plain queue only.
 */
package com.miritix.k12.network.v1;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miritix.k12.Globals;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.code.DESCoder;
import com.miritix.k12.network.v1.code.RSACoder;
import com.miritix.k12.network.v1.protocol.BaseParameter;
import com.miritix.k12.network.v1.protocol.MultiPartRequest;
import com.miritix.k12.network.v1.protocol.MultiPartStack;
import com.miritix.k12.utils.LogCore;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds two lazily built static queues and a singleton whose only instance state is the Context
 * set by init, which cancelAll uses as its fallback tag.
 */
public class VolleyRequest {
    private Context mContext;
    public static final String TAG = "VolleyRequest";
    /**
     * Queue for plain form requests, created on the first getQueueInstance call; excuteString
     * makes that call before adding to it.
     */
    private static RequestQueue mRequestQueue = null;
    /**
     * Queue for multipart uploads. excuteMultiPart builds it with a MultiPartStack when it is
     * still null, while getMutipartQueueInstance builds it with Volley's default stack, so
     * whichever runs first decides the stack.
     */
    private static RequestQueue mMutipartRequestQueue = null;

    /**
     * Builds the queue from the application context so the static field does not hold the calling
     * Activity.
     */
    public static RequestQueue getQueueInstance(Context context) {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return mRequestQueue;
    }

    public static RequestQueue getMutipartQueueInstance(Context context) {
        if (mMutipartRequestQueue == null)
            mMutipartRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return mMutipartRequestQueue;
    }


    public static final VolleyRequest getInstance() {
        return VolleyRequestHolder.INSTANCE;
    }

    /**
     * The holder class defers creating INSTANCE until getInstance first runs, and JVM class
     * initialisation makes that happen once.
     */
    private static class VolleyRequestHolder {
        private static final VolleyRequest INSTANCE = new VolleyRequest();
    }

    /**
     * Stores the context that cancelAll() and cancelAll(null) use as the tag; until this is called
     * those two forms cancel nothing.
     */
    public void init(Context _context) {
        mContext = _context;
    }

    private static final int MAXNUMRETRIES = 0;
    private static final float BACKOFFMULTIPLIER = 1f;
    /**
     * excuteString uses these: 30,000 ms per attempt and zero retries, so a timed-out POST is not
     * resent; with no retries the multiplier has no effect.
     */
    public static final int TIMEOUT = 30 * 1000;

    /**
     * @param context
     * @param url              url地址
     * @param requestObject    提交的对象
     * @param callbackIf       结果回调
     */
    public static void excuteString(Context context, String url, final BaseParameter requestObject, final ResultInterface<JSONObject> callbackIf) {
        Gson gson = new Gson();
        System.out.println("volley请求:  " + gson.toJson(requestObject));

        // A new DES key is made for every request. If initKey throws, desKey stays null and that
        // null reaches the encryption inside getParams, whose catch then returns whatever params
        // were filled so far.
        String tempDesKey = null;
        try {
            tempDesKey = DESCoder.initKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String desKey = tempDesKey;
        // Only ensures mRequestQueue exists; the return value is ignored and the static field is
        // used below.
        getQueueInstance(context);
        final String rsaKey = Globals.RSA_PUBLIC_KEY;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String encryptResponse) {
                Log.d(TAG, "encrypt response =" + encryptResponse);

                // A body that is not a JSON object throws here and is reported as
                // parseVolleyError(null), the generic message. An exception thrown by the caller's
                // onResponse also lands in this catch, so that caller then receives
                // onErrorResponse as well.
                try {
                    JSONObject response = JSONObject.parseObject(encryptResponse);
                    parseResponse(response,callbackIf);
                } catch (Exception e) {
                    e.printStackTrace();
                    parseVolleyError(null, callbackIf);
                }
            }
        };

        Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                parseVolleyError(volleyError, callbackIf);
                volleyError.printStackTrace();
            }
        };
        StringRequest request = new StringRequest(Request.Method.POST, url, responseListener,
                                                  responseErrorListener) {

            // Volley calls this when it builds the body, after the request is queued, so desKey
            // and rsaKey are captured as finals. The encrypted fields must be set on requestObject
            // before it is serialized, which is why the setters come before toJson.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    //加密data参数
                    Gson gson = new Gson();
                    String data = gson.toJson(requestObject.getData());

                    // data becomes platform-default bytes, is DES-encrypted with the per-call key,
                    // then Base64-encoded. The key itself is RSA-encrypted with the public key and
                    // Base64-encoded as signature, so decrypting enyData needs the matching
                    // private key.
                    String enyData = DESCoder.encryptBASE64(DESCoder.encrypt(data.getBytes(), desKey));
                    String signature = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(desKey.getBytes(), rsaKey));

                    System.out.println("rsa密码 = " + rsaKey);
                    System.out.println("加密后的des密码 = " + signature);

                    // These setters change the caller's BaseParameter object, so reusing one
                    // object for another request overwrites both fields.
                    requestObject.setEnyData(enyData);
                    requestObject.setSignature(signature);

                    String strRequest = gson.toJson(requestObject);
                    params.put("json", strRequest.trim());

                    params.put("test", "参数");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If any step above threw, params may be empty or lack "json", and Volley still
                // sends the request.
                return params;
            }
        };

        // Caching is turned off, so each POST reaches the server. The caller's Context is the tag,
        // so cancelAll(context) drops every queued request that context started.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, MAXNUMRETRIES, BACKOFFMULTIPLIER));
        request.setShouldCache(false);
        request.setTag(context);

        mRequestQueue.add(request);
    }


    /**
     * @param context
     * @param url             请求地址
     * @param files           上传的文件列表
     * @param requestObject   提交的对象
     * @param callbackIf      结果回调
     */
    public static void excuteMultiPart(Context context, String url, final Map<String, File> files, final BaseParameter requestObject, final ResultInterface<JSONObject> callbackIf) {
        Gson gson = new Gson();
        System.out.println("volley请求:  " + gson.toJson(requestObject));

        String tempDesKey = null;
        try {
            tempDesKey = DESCoder.initKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String desKey = tempDesKey;

        // A non-null queue from getMutipartQueueInstance is reused here as is, with no
        // MultiPartStack.
        if (mMutipartRequestQueue == null)
            mMutipartRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new MultiPartStack());

        final String rsaKey = Globals.RSA_PUBLIC_KEY;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String encryptResponse) {
                Log.d(TAG, "encrypt response =" + encryptResponse);

                try {
                    JSONObject response = JSONObject.parseObject(encryptResponse);
                    parseResponse(response,callbackIf);
                } catch (Exception e) {
                    e.printStackTrace();
                    parseVolleyError(null, callbackIf);
                }
            }
        };

        Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "VolleyRequest error=" + volleyError);
                parseVolleyError(volleyError, callbackIf);
                volleyError.printStackTrace();
            }
        };

        final MultiPartRequest multiPartRequest = new MultiPartRequest(Request.Method.POST, url,
                                                                       responseListener, responseErrorListener) {
            @Override
            public Map<String, File> getFileUploads() {
                String fileString = "VolleyRequest request uploadFile:";
                for (String fileKey : files.keySet())
                    fileString += "\n" + fileKey;
                System.out.println(fileString);
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    //加密data参数
                    Gson gson = new Gson();
                    String data = gson.toJson(requestObject.getData());

                    String enyData = DESCoder.encryptBASE64(DESCoder.encrypt(data.getBytes(), desKey));
                    String signature = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(desKey.getBytes(), rsaKey));

                    System.out.println("rsa密码 = " + rsaKey);
                    System.out.println("加密后的des密码 = " + signature);

                    requestObject.setEnyData(enyData);
                    requestObject.setSignature(signature);

                    // isFile=true is the only field that excuteString does not send; the
                    // encryption steps are the same.
                    params.put("isFile", "true");
                    String strRequest = gson.toJson(requestObject);
                    params.put("json", strRequest.trim());

                    params.put("test", "参数");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Uploads get 10,000 ms (TIMEOUT / 3) with one retry and Volley's default backoff
        // multiplier. They are not tagged, and cancelAll only touches the plain queue, so
        // cancelAll cannot stop them.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT / 3, 1,
                                                               DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mMutipartRequestQueue.add(multiPartRequest);
    }


    public void cancelAll() {
        cancelAll(null);
    }

    /**
     * A non-null tag cancels matching requests on the plain queue; otherwise the Context from init
     * is used. The last log line runs even when nothing was cancelled, for example before any
     * request has created the queue.
     */
    public void cancelAll(Object tag) {
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(tag);
            LogCore.print(LogCore.DEFAULTTAG, "取消当前对象所有队列请求");
        } else if (mRequestQueue != null && mContext != null) {
            mRequestQueue.cancelAll(mContext);
            LogCore.print(LogCore.DEFAULTTAG, "取消当前对象所有队列请求");
        }
        LogCore.print("取消请求队列.....");
    }


    /**
     * @param response  返回response(拿到后转换现成当前的返回参数)
     * @param rc        解析后的结果回调
     */
    private static void parseResponse(JSONObject response, ResultInterface<JSONObject> rc) {
        // Reads header and data as text and parses each with fastjson. Only header.ret equal to
        // "1" counts as success and passes the data object on, so ret "1" calls onResponse(data)
        // and ret "0" calls onErrorResponse(header). A missing header leads to an exception that
        // the listener's catch reports as the generic error.
        if (response != null) {
            String header = response.getString("header");
            String data = response.getString("data");
            JSONObject headerObject = JSON.parseObject(header);
            JSONObject dataObject = JSON.parseObject(data);
            String status = headerObject.getString("ret");
            if (!StringUtils.isEmpty(status) && status.equals("1")) {
                rc.onResponse(dataObject);
            } else {
                rc.onErrorResponse(headerObject);
            }
        } else {
            rc.onErrorResponse(null);
        }
    }

    /**
     * @param volleyError VolleyError异常统一处理
     * @param rc       失败回调
     */
    private static void parseVolleyError(VolleyError volleyError, ResultInterface<JSONObject> rc) {
        // Always ends in onErrorResponse with an object whose "VolleyError" key holds a
        // user-facing message. NoConnectionError is a subclass of NetworkError, so the
        // NetworkError branch excludes it explicitly to reach its own message. A type not listed
        // here, such as a plain VolleyError, yields an empty object.
        JSONObject jsonError = new JSONObject();

        if (volleyError == null) {
            jsonError.put("VolleyError", "哈，好像出错啦(⊙o⊙)");
        } else if (volleyError instanceof AuthFailureError) {
            jsonError.put("VolleyError", "网络身份认证错误!");
        } else if (volleyError instanceof NetworkError && !(volleyError instanceof NoConnectionError)) {
            jsonError.put("VolleyError", "网络连接异常,请检查手机网络!");
        } else if (volleyError instanceof NoConnectionError) {
            jsonError.put("VolleyError", "客户端无网络连接,请检查手机网络!");
        } else if (volleyError instanceof ParseError) {
            jsonError.put("VolleyError", "json数据格式异常!");
        } else if (volleyError instanceof ServerError) {
            jsonError.put("VolleyError", "服务无响应,请检查请求地址!");
        } else if (volleyError instanceof TimeoutError) {
            jsonError.put("VolleyError", "网络连接超时!");
        }
        rc.onErrorResponse(jsonError);
        LogCore.printE(jsonError + "\n" + (volleyError == null ? "" : volleyError.getMessage()));
    }
}
