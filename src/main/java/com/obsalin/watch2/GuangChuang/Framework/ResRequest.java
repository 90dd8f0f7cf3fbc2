/*
 * Carries one request's inputs and, after ResManager handles it, its outcome: state, finishCode
 * and respData are written back into this same object.
 */
package com.obsalin.watch2.GuangChuang.Framework;

import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.Map;

public class ResRequest {

    public enum ResRequestMethod {
        Get,
        Post,
        PostWithJson
    }

    public enum ResRequestState {
        Ready, //(准备出发)
        Getting, //(进行中)
        GettingSuccess, //(成功)
        GettingFail, //(失败)
        Finish, //(请求处理完成)
    }

    /**
     * Starts at Ready; ResManager moves it to Getting, then to GettingSuccess or GettingFail.
     */
    public ResRequestState state = ResRequestState.Ready;

    // Get / Post / PostWithJson
    public ResRequestMethod requestMethod;

    // Url
    public String requestUrl;

    // Params
    public Map<String, String> requestParams;

    // Headers
    public Map<String, String> requestHeaders;

    // 请求超时时长
    public long requestTimeout = SharedPreferenceUtil.getLong("APP_SP_KEY_NETWORK_TIMEOUT", 105 * 1000);

    // 请求缓存失效时长
    public long requestCacheExpiredTimeout = 720L * 60 * 60 * 1000;

    // 请求缓存匹配时长
    public long requestCacheTimeout = 0;

    /**
     * Set only by a network error, to 14 for a timeout and 12 otherwise; it stays 0 on success.
     */
    public int finishCode;

    // 响应数据
    public String respData;

    // 曾经使用的转换类型
    public Map<String, Object> respDataClassMap;

}
