package com.miritix.k12.network.v1.protocol;

import com.android.volley.toolbox.HurlStack;

/**
 * 上传队列用的 HttpStack: HurlStack 把 MultiPartRequest 生成的 multipart 请求体
 * (getBody / getBodyContentType) 原样写出
 */
public class MultiPartStack extends HurlStack {
}
