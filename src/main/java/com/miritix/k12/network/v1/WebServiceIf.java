/*
 * Maps each app feature to a server operation, using fixed rId and method codes and one endpoint
 * under Globals.SERVER_URL. Each public method passes its RequestBody and callback to one of two
 * excuteRequest overloads. Both overloads wrap the body in a new BaseParameter: the one without
 * files sends it through VolleyRequest.excuteString, and the one with a file map through
 * excuteMultiPart. Every call passes rId "APP_Test", and only queryNoticeByClaess passes a
 * version; the rest pass null. Results arrive later on the callback: success with the reply's data
 * object, failure with the header or an error message.
 */
package com.miritix.k12.network.v1;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.protocol.BaseParameter;
import com.miritix.k12.network.v1.protocol.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no state, and every method is static and returns as soon as the request is queued.
 */
public class WebServiceIf {

    /**********
     * 登录接口
     ***************/
    public static void login(Context context, RequestBody requestData,
                             final ResultInterface<JSONObject> callbackIf) {
        // Returns before the server answers; Volley later calls the callback through its response
        // delivery, which with Volley.newRequestQueue is Android's main thread.
        excuteRequest(context, requestData, "APP_Test", "IF00010001", null, callbackIf);
    }

    /**
     * 注册获取验证码接口
     ****/
    public static void registerValidCode(Context context, RequestBody requestData,
                                         final ResultInterface<JSONObject> callbackIf) {
        // Same string path as login with a different method code. The code is a plain string, so a
        // mistyped value still compiles and is sent as is.
        excuteRequest(context, requestData, "APP_Test", "IF00010002", null, callbackIf);
    }

    /**
     * 忘记密码获取验证码接口
     ****/
    public static void forgetValidCode(Context context, RequestBody requestData,
                                       final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00010008", null, callbackIf);
    }

    /**
     * 忘记密码查询身份
     ****/
    public static void forgetValidUser(Context context, RequestBody requestData,
                                       final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00010009", null, callbackIf);
    }

    /**
     * 注册接口
     ****/
    public static void register(Context context, RequestBody requestData,
                                final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00010003", null, callbackIf);
    }


    /**
     * 修改密码接口
     ****/
    public static void updatePaw(Context context, RequestBody requestData,
                                 final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00010005", null, callbackIf);
    }

    /**
     * 通過城市獲取學校列表
     ********END************/
    public static void getSchoolByArea(Context context, RequestBody requestData,
                                       final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00020001", null, callbackIf);
    }

    /**
     * 绑定设备和学生
     ********END************/
    public static void bindRelationStu(Context context, RequestBody requestData,
                                       final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00010004", null, callbackIf);
    }

    /**
     * 搜索学校站点
     ********END************/
    public static void serachSchoolSite(Context context, RequestBody requestData,
                                        final ResultInterface<JSONObject> callbackIf) {
        // Note this code starts with IF0000 rather than a feature group; like the other codes it
        // is passed through unchanged to BaseParameter.
        excuteRequest(context, requestData, "APP_Test", "IF00000006", null, callbackIf);
    }

    /****
     * 学生成绩
     ****
     *//**
     * 查询今天的成绩
     *****/
    public static void getResultsByNow(Context context, RequestBody requestData,
                                       final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00050001", null, callbackIf);
    }

    /********
     * 按照科目查询成绩
     ***********/
    public static void getResultsByCourse(Context context, RequestBody requestData,
                                          final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00050002", null, callbackIf);
    }

    /********
     * 按照日期查询作业
     ***********/
    public static void getHomeWorkByDate(Context context, RequestBody requestData,
                                         final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00050003", null, callbackIf);
    }

    /****
     * 按年级,班级查询通知
     ****
     *//**
     * 查询通知
     *****/
    public static void queryNoticeByClaess(Context context, RequestBody requestData,
                                           final ResultInterface<JSONObject> callbackIf) {
        // The only call that sets a version, "V2000". BaseParameter receives it here, while every
        // other operation passes null.
        excuteRequest(context, requestData, "APP_Test", "IF00060001", "V2000", callbackIf);
    }

    /****
     * 按学校查询通知
     ****
     *//**
     * 查询通知
     *****/
    public static void queryNoticeBySchool(Context context, RequestBody requestData,
                                           final ResultInterface<JSONObject> callbackIf) {
        // Same notice query path as queryNoticeByClaess but with a null version, so it goes
        // through BaseParameter's no-version case.
        excuteRequest(context, requestData, "APP_Test", "IF00060002", null, callbackIf);
    }

    /****
     * 安全播报
     ****
     *//**
     * 播报列表
     *****/
    public static void querySafety(Context context, RequestBody requestData,
                                   final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00030001", null, callbackIf);
    }

    /**
     * 查询播报对象
     *****/
    public static void querySafetyError(Context context, RequestBody requestData,
                                        final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00030002", null, callbackIf);
    }

    /****
     * 查找亲人
     ****
     *//**
     * 查询已绑定学生列表
     *****/
    public static void querySerachRelStudent(Context context, RequestBody requestData,
                                             final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00010006", null, callbackIf);
    }


    /**
     * 查询本班教师信息
     *****/
    public static void querySerachTeacherInfo(Context context, RequestBody requestData,
                                              final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00070001", null, callbackIf);
    }

    /********
     * 最新考试成绩
     ***********/
    public static void serachNewGrade(Context context, RequestBody requestData,
                                      final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00040001", null, callbackIf);
    }

    /********
     * 学科成绩
     ***********/
    public static void serachCourseGrade(Context context, RequestBody requestData,
                                         final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00040002", null, callbackIf);
    }

    /********
     * 单次考试成绩
     ***********/
    public static void serachSingleGrade(Context context, RequestBody requestData,
                                         final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00040003", null, callbackIf);
    }

    /********
     * 查询字典库
     ***********/
    public static void serachDictionaryInfo(Context context, RequestBody requestData,
                                            final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00000001", null, callbackIf);
    }


    /********
     * 保存头像
     ***********/
    public static void saveHead(Context context, File file, RequestBody requestData,
                                final ResultInterface<JSONObject> callbackIf) {
        // When file is null, an empty map is still sent through the multipart path, so the request
        // carries only the encrypted form fields, with "isFile" still set to true.
        Map<String, File> files = new HashMap<String, File>();
        if (file != null)
            files.put("head", file);
        excuteRequest(context, files, requestData, "APP_Test", "IF00010007", null, callbackIf);
    }


    /********
     * 查询学校课程表
     ***********/
    public static void getSchoolCourse(Context context, RequestBody requestData,
                                       final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00000003", null, callbackIf);
    }


    /********
     * 意见反馈
     ***********/
    public static void sendFeedBack(Context context, RequestBody requestData,
                                    final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF00000005", null, callbackIf);
    }

    /************
     * 管理班圈
     ************/

    /**
     * 查询相应班级动态
     *****/
    public static void serachCircleTrends(Context context, RequestBody requestData,
                                          final ResultInterface<JSONObject> callbackIf) {
        // The class-circle operations below all use the plain string path, so any attachments must
        // be uploaded separately, for example through upload_file.
        excuteRequest(context, requestData, "APP_Test", "IF01050002", null, callbackIf);
    }

    /**
     * 发表评论
     *****/
    public static void trendsComment(Context context, RequestBody requestData,
                                     final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF01050003", null, callbackIf);
    }

    /**
     * 删除动态评论
     *****/
    public static void deleteComments(Context context, RequestBody requestData,
                                      final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF01050005", null, callbackIf);
    }


    /**
     * 删除动态详情(已发表动态)
     *****/
    public static void deleteCircleTrends(Context context, RequestBody requestData,
                                          final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF01050004", null, callbackIf);
    }


    /**
     * 点赞
     *****/
    public static void TrendsCircleLike(Context context, RequestBody requestData,
                                        final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF01050006", null, callbackIf);
    }

    /**
     * 取消点赞
     *****/
    public static void removeCircleLike(Context context, RequestBody requestData,
                                        final ResultInterface<JSONObject> callbackIf) {
        excuteRequest(context, requestData, "APP_Test", "IF01050007", null, callbackIf);
    }

    /**
     * app获取最新版本接口
     *****/
    public static void getVersionInfo(Context context, RequestBody requestData,
                                      final ResultInterface<JSONObject> callbackIf) {
        // Works like the other plain-path calls: the caller reads the reply's data object in
        // onResponse, and any ret other than "1" arrives as the header in onErrorResponse.
        excuteRequest(context, requestData, "APP_Test", "IF00000002", null, callbackIf);
    }

    /**
     * 公共上传接口
     *****/
    public static void upload_file(Context context, Map<String, File> files, RequestBody requestData,
                                   final ResultInterface<JSONObject> callbackIf) {
        // The caller's map is passed through unchanged and must not be null, because
        // excuteMultiPart iterates its keys when the request body is built.
        excuteRequest(context, files, requestData, "APP_Test", "IF00000004", null, callbackIf);
    }

    /**
     * Each call creates a new BaseParameter, so the enyData and signature that VolleyRequest
     * writes into it belong to this request alone. context, rId, method and version go to its
     * constructor, and requestData is placed in the object returned by getData(), which
     * VolleyRequest serializes and DES-encrypts.
     */
    public static void excuteRequest(Context context, RequestBody requestData, String rId, String method, String version, final ResultInterface<JSONObject> callbackIf) {

        BaseParameter requestObject = new BaseParameter(context, rId, method, version);
        //修改data （body）属性内容的时候，拿到对象直接做修改，传参不受影响
        requestObject.getData().setData(requestData);
        // Every plain operation shares this one endpoint; they differ only in the method code
        // inside the wrapped BaseParameter.
        VolleyRequest.excuteString(context, Globals.SERVER_URL + "K12IF/interfaceCall.if", requestObject, callbackIf);
    }

    /**
     * Builds the parameter the same way as the plain overload but sends it with the file map. That
     * puts it on the multipart queue, so cancelAll cannot cancel it.
     */
    public static void excuteRequest(Context context, Map<String, File> files, RequestBody requestData, String rId, String method, String version, final ResultInterface<JSONObject> callbackIf) {
        BaseParameter requestObject = new BaseParameter(context, rId, method, version);
        //修改data （body）属性内容的时候，拿到对象直接做修改，传参不受影响
        requestObject.getData().setData(requestData);
        // Same endpoint as the plain overload; the files travel as multipart parts next to the
        // encrypted "json" field.
        VolleyRequest.excuteMultiPart(context, Globals.SERVER_URL + "K12IF/interfaceCall.if", files, requestObject, callbackIf);
    }


}
