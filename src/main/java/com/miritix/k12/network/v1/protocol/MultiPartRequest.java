/*
 * Volley request that posts a multipart/form-data body and delivers the reply as a string.
 * Subclasses override getStringUploads and getFileUploads. getBody writes each text pair and then
 * each file, opening every part through part with the shared boundary, and ends with the closing
 * boundary. parseNetworkResponse decodes the reply bytes with the response charset, and
 * deliverResponse passes the text to the listener.
 */
package com.miritix.k12.network.v1.protocol;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 的 POST 请求: 文本参数 (getStringUploads) 加上文件 (getFileUploads), 返回字符串
 */
public class MultiPartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    /**
     * Made once per request from a random UUID with its dashes removed, so the same boundary
     * appears in the content type and in every part of the body.
     */
    private final String mBoundary = "----K12" + UUID.randomUUID().toString().replace("-", "");

    public MultiPartRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // Caching is off, so each submission goes to the network.
        setShouldCache(false);
    }

    /** 要上传的文件, 键为表单字段名 */
    public Map<String, File> getFileUploads() {
        // Returns an empty map here, so a request without an override sends no files; a new map is
        // built on every call.
        return new HashMap<String, File>();
    }

    /** 要上传的文本参数 */
    public Map<String, String> getStringUploads() {
        return new HashMap<String, String>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Text parts go before file parts. Within each group the order is the map's iteration
            // order, which a HashMap does not fix.
            for (Map.Entry<String, String> e : getStringUploads().entrySet()) {
                part(out, e.getKey(), null, "text/plain; charset=UTF-8");
                // A null value throws NullPointerException here, which the IOException handler
                // does not catch.
                out.write(e.getValue().getBytes("UTF-8"));
                // CRLF ends the part content before the next boundary line.
                out.write("\r\n".getBytes());
            }
            for (Map.Entry<String, File> e : getFileUploads().entrySet()) {
                part(out, e.getKey(), e.getValue().getName(), "application/octet-stream");
                InputStream in = new FileInputStream(e.getValue());
                byte[] buf = new byte[8192];
                // Copies 8 KB at a time. A file that cannot be opened or read raises IOException,
                // which is handled below.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                in.close();
                out.write("\r\n".getBytes());
            }
            // The closing boundary carries two trailing dashes, which mark the end of the body.
            out.write(("--" + mBoundary + "--\r\n").getBytes());
        } catch (IOException e) {
            // Volley's getBody may only throw AuthFailureError, so file errors are wrapped in it
            // and the request fails.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
        return out.toByteArray();
    }

    private void part(ByteArrayOutputStream out, String name, String fileName, String type) throws IOException {
        // Header for one part: the boundary line, Content-Disposition with the field name, then
        // the content type and a blank line. The filename clause is added for files only: field
        // photo with a.jpg gives name="photo"; filename="a.jpg", while a text field passes a null
        // fileName and the clause is left out.
        String head = "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"")
                + "\r\nContent-Type: " + type + "\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset uses the Content-Type charset and falls back to Volley's default when
            // none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            // An unknown charset name lands here, and the bytes are decoded with the platform
            // default instead.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Called on Volley's delivery thread, normally the main thread.
        mListener.onResponse(response);
    }
}
