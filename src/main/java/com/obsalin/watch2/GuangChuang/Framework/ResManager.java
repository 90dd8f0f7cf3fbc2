/*
 * Turns a ResRequest into an RxJava Observable that performs the HTTP call through the Netroid
 * queue. It reports progress by changing fields of the request object and emitting StateChanged.
 * On subscription, a Get is first looked up in OurCacheManager; a hit emits once and completes.
 * Otherwise the request is built as a query-string GET, a form POST or a raw-body POST, given the
 * user's token, and queued. The listener later writes respData, state and finishCode before
 * emitting again and completing. Subscribers therefore read results from the ResRequest they
 * passed in, not from the event value.
 */
package com.obsalin.watch2.GuangChuang.Framework;

import ZallaTix.OurCacheManager;

import com.alibaba.fastjson.JSONObject;
import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.request.JsonRequest;
import com.duowan.mobile.netroid.request.StringRequest;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ResManager {

    public static final String TAG = ResManager.class.getSimpleName();

    public enum Event {
        StateChanged, //(状态改变) //(参数: ResRequest)
    }

    /**
     * Nothing runs until subscription, and each subscription repeats the cache lookup and the
     * network call. A subscriber to a network request sees two StateChanged events: Getting when
     * the request is queued, then GettingSuccess or GettingFail.
     */
    public Observable<Event> request(ResRequest rr) {
        final ResRequest request = rr;
        // 新的异步请求,任何改变状态,都将由此返回,参数: ResRequest
        Observable<Event> signal = Observable.create(new Observable.OnSubscribe<Event>() {
            @Override
            public void call(final Subscriber<? super Event> subscriber) {
                // 如果是Get方法并且这次Get命中缓存,返回缓存信息
                if ((request.requestMethod == ResRequest.ResRequestMethod.Get)) {
                    String cacheKey = getCacheKey(request);
                    // The key combines user id, URL and parameters. requestCacheTimeout is passed
                    // to the cache as the match duration for this lookup.
                    String cacheData = OurCacheManager.getCacheData(cacheKey, request.requestCacheTimeout);
                    if (cacheData != null) {
                        request.respData = cacheData;
                        request.state = ResRequest.ResRequestState.GettingSuccess;
                        subscriber.onNext(Event.StateChanged);
                        subscriber.onCompleted();
                        return;
                    }
                }

                //  缓存没命中,开始获取网络请求
                Listener<String> listener = new Listener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // A null body counts as a failure but leaves finishCode unchanged, unlike
                        // onError.
                        if (response == null) {
                            request.state = ResRequest.ResRequestState.GettingFail;
                            subscriber.onNext(Event.StateChanged);
                            subscriber.onCompleted();
                            return;
                        }
                        request.respData = response;
                        // 存储缓存
                        if ((request.requestMethod == ResRequest.ResRequestMethod.Get)) {
                            // Only Get responses are stored, kept for requestCacheExpiredTimeout,
                            // so that a later identical Get can hit in the lookup above.
                            OurCacheManager.setCacheData(getCacheKey(request), request.respData, request.requestCacheExpiredTimeout);
                        }
                        request.state = ResRequest.ResRequestState.GettingSuccess;
                        subscriber.onNext(Event.StateChanged);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(NetroidError error) {
                        request.state = ResRequest.ResRequestState.GettingFail;
                        // finishCode separates a timeout (14) from every other Netroid error (12).
                        if (error instanceof TimeoutError) {
                            request.finishCode = 14;
                        } else {
                            request.finishCode = 12;
                        }

                        subscriber.onNext(Event.StateChanged);
                        subscriber.onCompleted();
                    }
                };
                Request<String> req;

                if (request.requestMethod == ResRequest.ResRequestMethod.Get) {
                    req = new GetRequest(request.requestUrl, request.requestParams, listener);
                } else if (request.requestMethod == ResRequest.ResRequestMethod.Post) {
                    req = new PostRequest(request.requestUrl, request.requestParams, listener);
                } else if (request.requestMethod == ResRequest.ResRequestMethod.PostWithJson) {
                    // PostWithJson sends the "body" entry of requestParams as the raw request
                    // body; all other entries are ignored.
                    String body = request.requestParams.get("body");
                    req = new PostRequestWithJson(request.requestUrl, body, listener);
                } else {
                    // A null or unknown method returns without emitting or completing.
                    return;
                }
                // The current user's token goes on every request. Caller headers are added after
                // the fixed ones.
                req.addHeader("Accept-Encoding", "gzip, deflate");
                String token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
                req.addHeader("token", token);
                if (request.requestHeaders != null) {
                    for (String key : request.requestHeaders.keySet()) {
                        String value = request.requestHeaders.get(key);
                        req.addHeader(key, value);
                    }
                }
                req.setForceUpdate(true);
                // requestTimeout is narrowed to int milliseconds, and REQUEST_MAX_RETRIES is 0, so
                // each request is tried once.
                req.setRetryPolicy(new DefaultRetryPolicy((int)request.requestTimeout, REQUEST_MAX_RETRIES, 1f));
                // Getting is set and emitted before the request is queued, so the in-progress
                // event comes before the listener's result event.
                request.state = ResRequest.ResRequestState.Getting;
                subscriber.onNext(Event.StateChanged);
                Netroid.getSingleRequestQueue().add(req);
            }
        });
        // The subscription body, including the cache lookup, runs on the Android main thread.
        return signal.subscribeOn(AndroidSchedulers.mainThread());
    }

    private final static int REQUEST_MAX_RETRIES = 0;

    private class GetRequest extends StringRequest {

        private Map<String, String> mParams;

        public GetRequest(String url, Map<String, String> params, Listener<String> listener) {
            super(Method.GET, url, listener);

            mParams = params;
        }

        /**
         * Appends the encoded params to the base URL each time Netroid reads the URL.
         */
        @Override
        public String getUrl() {
            return super.getUrl() + getUrlParamsByMap(mParams);
        }
    }

    private class PostRequest extends StringRequest {

        private Map<String, String> mParams;

        public PostRequest(String url, Map<String, String> params, Listener<String> listener) {
            super(Method.POST, url, listener);
            mParams = params;
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }
    }

    private class PostRequestWithJson extends JsonRequest<String> {

        public PostRequestWithJson(String url, String params, Listener<String> listener) {
            super(Method.POST, url, params, listener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                parsed = new String(response.data, response.charset);
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, response);
        }
    }


    /**
     * 将Map数组转化为url属性
     */
    private String getUrlParamsByMap(Map<String, String> map) {
        // Null gives no query and an empty map gives "?" alone. Example: {a="x y", b="1"} gives
        // "?a=x+y&b=1", in the map's iteration order, once the trailing "&" is removed below.
        if (map == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (IOException e) {
            }
            sb.append("&");
        }
        String s = sb.toString();
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * 解析url属性转为Map类型
     */
    private Map<String, String> getUrlParams(String url) {
        // Splits on "&" and then on "="; only pieces with exactly one "=" are kept, and nothing is
        // URL-decoded. Example: "a=1&b&c=2=3" gives {a=1}.
        Map<String, String> map = new HashMap<String, String>(0);
        if (url == null || url.isEmpty()) {
            return map;
        }
        String[] urlParts = url.split("&");
        for (int i = 0; i < urlParts.length; i++) {
            String[] keyValue = urlParts[i].split("=");
            if (keyValue.length == 2) {
                map.put(keyValue[0], keyValue[1]);
            }
        }
        return map;
    }

    /**
     * Putting the user id first keeps one user's cached responses from being served to another.
     * Example: id "7", URL "/api" and params {p=1} give the key 7/api{"p":"1"}.
     */
    private String getCacheKey(ResRequest request) {
        StringBuilder sb = new StringBuilder();
        String uid = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        if (uid != null) {
            sb.append(uid);
        }
        if (request.requestUrl != null) {
            sb.append(request.requestUrl);
        }
        if (request.requestParams != null) {
            sb.append(JSONObject.toJSONString(request.requestParams));
        }
        return sb.toString();
    }
}
