/*
 * Wraps an HTTP request library and a download manager to upload, merge and download files and
 * fetch tokens from a storage service, through one process-wide instance. Each request method
 * keeps only whitelisted keys from the caller's parameters, adds the stored appid, builds a URL on
 * the current host and starts an asynchronous request. The request id is returned at once and
 * passed back to the listener. Upload and merge replies count as success only when their JSON
 * holds Fid, FileName and Size. Downloads go through a helper that each download call recreates.
 */
package com.iflytek.cloud.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.storage.error.ErrorCode;
import com.iflytek.cloud.storage.file.FormFile;
import com.iflytek.cloud.storage.listener.HttpRequestListener;
import com.iflytek.cloud.storage.listener.TokenListener;
import com.iflytek.cloud.storage.parameters.ResponseParameters;
import com.iflytek.cloud.storage.util.HttpUtil;
import com.iflytek.download.DownloadTaskCallBack;
import com.iflytek.download.factory.DownloadFactory;
import com.iflytek.download.impl.DownloadConstants;
import com.iflytek.download.interfaces.DownloadHelper;
import com.iflytek.download.interfaces.DownloadManager;
import com.iflytek.http.factory.HttpRequestFactory;
import com.iflytek.http.interfaces.DataReader;
import com.iflytek.http.interfaces.HttpConstants;
import com.iflytek.http.interfaces.HttpRequest;
import com.iflytek.http.interfaces.HttpSimpleRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供上传、下载等功能<br>
 * 只需要调用传入相关参数方法即可
 *
 */
public class CloudStorage {
    private static final  String TAG = "CloudStorage";
    /**
     * Shared instance; destroy clears it so the next createCloudStorage builds a fresh one.
     */
    private static CloudStorage mCloudStorage = null;
    private String mAppid;
    private Context mContext;
    /**
     * Starts at the test host; request methods switch it to the production host when
     * mIsTestUrlString is false.
     */
    private String mUrl = HttpConstants.HOSTTESTURL;
    private String mDownloadPath = DownloadConstants.DEF_DOWNLOAD_DIR;
    /**
     * Prefixed to an upload's fileName to form the local path of the file to send.
     */
    private String mUploadPath = HttpConstants.DEF_UPLOAD_DIR;
    private boolean mIsTestUrlString = true;
    private DownloadHelper mDownloadHelper;
    /**
     * Accepted parameter keys for each request kind; filterValid drops every other key.
     */
    private final static String [] MULTI_UPLOAD_PARAMS = new String[] {
        "replication","ttl","collection","action","id","fileName","token"
    };
    private final static String [] SINGLE_UPLOAD_PARAMS = new String[] {
        "replication","ttl","collection","fileName","token"
    };
    private final static String [] DOWNLOAD_PARAMS = new String[] {
        "fid","token"
    };
    private final static String [] mMergeParam = new String[] {
        "replication","ttl","collection","action","chunkArray","token"
    };
    private final static String [] mGetTokenParam = new String[] {
        "X-Expiration"
    } ;
    
    
    /**
     * 初始化CloudStorage;
     * @param context 应用上下文;
     * @param appid 应用id
     */
    protected CloudStorage(Context context,String appid) {
        mContext = context;
        mAppid = appid;
    }
    
    private static CloudStorage getInstance(Context context,String appid){
        // The instance is created only once, so the context and appid passed on later calls are
        // ignored until destroy clears it. The synchronized createCloudStorage serializes this
        // check.
        if(mCloudStorage == null) {
            mCloudStorage = new CloudStorage(context,appid);
        }
        return mCloudStorage;
    }
    /**
     * 创建CloudStorage实例对象
     * @param context
     * @param appid 应用id
     * @return CloudStorage 
     */
    public synchronized static CloudStorage createCloudStorage(Context context,String appid) {
       return getInstance(context, appid);
    }
    
    /**
     * 获取CloudStorage 对象;
     * @return CloudStorage
     */
    public static CloudStorage getCloudStorage() {
        // Null before createCloudStorage and after destroy.
        return mCloudStorage;
    }
    
    /**
     * 上传比较大的文件
     * @param params replication ：备份数
     *               ttl ：过期时间
     *               collection：文件为私有文件，需要配置此参数
     *               action 
     *               fileName:文件名称，带后缀
     *               token:token值
     * @param listener 请求回调函数
     * @return long 请求id
     */
    public long uploadBigFile(Map<String, String> params ,HttpResponseListener listener){
        long id;
        // An empty map sends nothing and returns 0 instead of a request id; the other request
        // methods behave the same way.
        if(params.size() == 0) {
            id = 0;
        }else{
            // Big uploads also pass action and id, which the small-upload whitelist drops; both
            // then use the same multipart request.
            Map<String, String> map = filterValid(params, MULTI_UPLOAD_PARAMS);
            id = startMultiRequest(map, listener);
        }
        return id;
    }
    
    
    /**
     * 上传较小的文件<br>
     * 使用此方法上传档文件时传入参数和上传较大文件传入的参数不一致<br>
     * 在上传调用时至需要传入文件的文件名以及其它(可选)参数即可，上传文件没有被分块<br>
     * @param params replication ：备份数，
     *              ttl：过期时间，
     *              collection：文件为私有文件，需要配置此参数，公有文件不需要配置,                            
     *              fileName：上传到服务器上文件的名称<br>
     *              token：token值，
     * @param listener
     * @return long
     */
    public long uploadSmallFile(Map<String, String> params,HttpResponseListener listener) {
        long id;
        if(params.size() == 0) {
            id = 0;
        }else{
            Log.e(TAG, "开始上传--------->");
            Map<String, String> map = filterValid(params,SINGLE_UPLOAD_PARAMS);
            id = startMultiRequest(map, listener);
        }
        return id;
    }
    
    /**
     * 获取token值
     * @param params 请求参数
     * @param listener 请求回调
     * @return long
     */
    public long getToken(Map<String,String> params,TokenListener listener) {
        long id;
        if(params.size() == 0) {
            id = 0;
        }else{
            Map<String, String> map = filterValid(params,mGetTokenParam);
            id = startTokenRequest(map, 3, listener);
        }
      return id;
        
    }
    
    /**
     * 下载文件
     * @param params token:token值，fid：下载文件的fid值
     * @param callback 下载回调
     */
    public void download(Map<String,String> params,DownloadTaskCallBack callback) {
        if(params.size() != 0) {
            // A new manager and helper are made on each call and replace the previous helper, so
            // removeDownloadCallback acts on the latest one.
            DownloadManager manager = DownloadFactory.createDownloadManager(mContext);
            mDownloadHelper  = DownloadFactory.createDownloadHelper(mContext, manager);
            Map<String, String> map = filterValid(params,DOWNLOAD_PARAMS);
            // appid is not in the whitelist, so it is added after filtering.
            map.put("appid", mAppid);
            if(!mIsTestUrlString){
                mUrl =HttpConstants.HOSTURL;
                
            }
            String url = HttpUtil.buildUrl(map, mUrl);           
            // The observer is bound to the same URL that is downloaded, so the callback can later
            // be unbound by that URL.
            mDownloadHelper.bindObserver(url, callback);
            mDownloadHelper.download(3, "title", "desc", url, mDownloadPath, 262153);

        }
    }

    /**
     * merge文件
     * @param params chunkArray:序列化后的string类型
     * @param listener 请求回调
     * @return long 
     */
    public long mergeFile(Map<String,String> params,HttpResponseListener listener) {
        long id;
        if(params.size() == 0) {
            id = 0;
        }else{
            Map<String, String> map = filterValid(params,mMergeParam);
            // Merge posts the chunkArray value as the raw body, so params must contain chunkArray.
            id = startSimpleRequest(map, listener);
        }
       return id;      
    }

    
    private long startTokenRequest(Map<String,String> realParams,int type,final TokenListener listener) {
        HttpSimpleRequest request = HttpRequestFactory.newSimpleRequestInstance(type, null);
        // The id is read before sending, so it can be returned before any callback runs.
        final long id = request.getId();
        request.setOnHttpRequestListener(new HttpRequestListener() {
            
            @Override
            public void onResult(byte[] result, HttpRequest request) {
               if(listener!=null) {
                   // An empty reply body counts as a failure.
                   if(result.length == 0){
                       listener.onFailure(ErrorCode.UNKNOWN_ERROR);
                   }else{
                       String responString = new String(result);
                       Log.i(TAG, responString);
                       JSONObject tokenObject;
                       try {
                           tokenObject = new JSONObject(responString);
                           if(tokenObject.has("token")){
                               // A token equal to a single space is reported as a failure; any
                               // other string value is passed on.
                               if (!tokenObject.getString("token").equals(" ")) {
                                   listener.onSuceess(tokenObject.getString("token"));
                               }else {
                                   listener.onFailure(ErrorCode.UNKNOWN_ERROR);
                               }
                           }else {
                               listener.onFailure(ErrorCode.UNKNOWN_ERROR);
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                           // Unparseable JSON is also reported as a failure.
                           listener.onFailure(ErrorCode.UNKNOWN_ERROR);
                       }                      
                   }
               }
                
            }
            
            @Override
            public void onError(int errorCode, String errorDetail, HttpRequest request) {
                if(listener!=null) {
                    listener.onFailure(errorCode);
                }
            }
        });
        String url = HttpConstants.TOKENURL;
        // Token requests are GETs to a separate token URL, with appid passed alongside the params
        // rather than merged into them.
        request.get(url, mAppid, realParams);
        return id;
    }
    
    private long startMultiRequest(Map<String,String> params,final HttpResponseListener listener) {
        HttpSimpleRequest request = HttpRequestFactory.newSimpleRequestInstance(3, null);
        final long id = request.getId();
        request.setOnHttpRequestListener(new HttpRequestListener() {

            @Override
            public void onResult(byte[] result, HttpRequest request) {
                if(listener!=null) {
                    if(result.length == 0){
                        listener.onFailed(id, ErrorCode.UNKNOWN_ERROR);
                        return;
                    }
                    String responString = new String(result);
                    Log.i(TAG, responString);
                    // Non-empty replies without the expected JSON keys are reported with code
                    // 1002; transport errors pass the library's own code through.
                    if(isSuccessful(responString)) {
                        ResponseParameters respons = new ResponseParameters(responString);
                        listener.onSuccess(id,respons);
                    }else {
                        Log.i("CloudStorage"+"onResult", "onResult...");
                        listener.onFailed(id, 1002);
                    }
                }
            }
                

            @Override
            public void onError(int errorCode, String errorDetail, HttpRequest request) {
                if(listener!=null) {
                    listener.onFailed(id, errorCode);
                }
            }           
        });
        // fileName must be present, because getFile derives the local path from it.
        final FormFile formFile = getFile(params.get("fileName"));
        // This writes into the filtered copy, never the caller's map.
        params.put("appid", mAppid);
        if(!mIsTestUrlString){
            mUrl =HttpConstants.HOSTURL;
            
        }
        String url =  HttpUtil.buildUrl(params, mUrl);
        // The multipart body is built only when the request library calls read, from the file at
        // formFile's path.
        request.post(url, new DataReader(){
            @Override
            public byte[] read() {
                return HttpUtil.buildMultiPartBody(formFile);
            }
        });
        return id;
        
    }
    private long startSimpleRequest(Map<String, String> params,final HttpResponseListener listener) {
        HttpSimpleRequest request = HttpRequestFactory.newSimpleRequestInstance(3, null);
        final long id = request.getId();
        request.setOnHttpRequestListener(new HttpRequestListener() {
            
            @Override
            public void onResult(byte[] result, HttpRequest request) {
               if(listener!=null) {
                   if(result.length == 0){
                       listener.onFailed(id, ErrorCode.UNKNOWN_ERROR);
                       return;
                   }
                   String responString = new String(result);
                   if(isSuccessful(responString)) {
                       ResponseParameters respons = new ResponseParameters(responString);
                       listener.onSuccess(id,respons);
                   }else {
                       listener.onFailed(id, 1002);
                   }
                }               
            }
            
            @Override
            public void onError(int errorCode, String errorDetail, HttpRequest request) {
               if(listener!=null) {
                   listener.onFailed(id, errorCode);
               }
            }
        });
        params.put("appid", mAppid);
        if(!mIsTestUrlString){
            mUrl =HttpConstants.HOSTURL;
            
        }
        String url = HttpUtil.buildUrl(params, mUrl);
        // The body is the chunkArray string encoded in the platform default charset.
        request.post(url, (params.get("chunkArray")).getBytes());
        return id;
        
    }

    private FormFile getFile(String fileName) {
        // The name is cut at the first dot. For example, "song.v2.mp3" gives the name "song",
        // while fileName stays whole and filePath is mUploadPath + "song.v2.mp3".
        int splitorIndex = fileName.indexOf("."); 
        String name = splitorIndex < 0 ? fileName : fileName.substring(0, splitorIndex);
        String filePath = mUploadPath + fileName;
        FormFile formFile  = new FormFile();
        formFile.setFileName(fileName);
        formFile.setName(name);
        formFile.setFilePath(filePath);
        return formFile;
    }
    
    private boolean isSuccessful(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Only the presence of the keys is checked, not their values; a parse error falls
            // through to false.
            if(json.has("Fid") && json.has("FileName") && json.has("Size")) {
                return true;               
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return false;
    }
    
    private static Map<String, String> filterValid(Map<String, String> params,String [] args) {
        // Copies only whitelisted keys into a new map, so the caller's map is left untouched. For
        // example, {fileName:"a.txt", foo:"x"} with SINGLE_UPLOAD_PARAMS gives {fileName:"a.txt"}.
        // A key present with a null value is copied as null.
        Map<String, String> realMap = new HashMap<String, String>();
        for(int i = 0;i < args.length;i ++) {  //参数名
            String key = args[i];
           if(params.containsKey(key)){
               String value = params.get(key);  //参数值
               realMap.put(key, value);
           }
        }
        return realMap;
    }
    
    
    /** 解除下载回调 */
    public void removeDownloadCallback(String url) {
        // download must have run first, so that mDownloadHelper exists.
        mDownloadHelper.unBindObserver(url);
    }
    
    /**
     * 获取下载url
     * @param params
     * @return String
     */
    public String getDownloadUrl(Map<String,String> params) {
        // Builds the same URL that download would request, without starting a download.
        Map<String, String> map = filterValid(params,DOWNLOAD_PARAMS);
        map.put("appid", mAppid);
        if(!mIsTestUrlString){
            mUrl =HttpConstants.HOSTURL;
        }
        return HttpUtil.buildUrl(map, mUrl);
    }
    
    /**
     * 释放资源
     */
    public void destroy(){
        // Only clears the static reference; this object's fields and its download helper stay as
        // they are.
        mCloudStorage = null;
    }
    
    /** set download path */
    public void setDownloadPath(String downPath) {
        // For example, "music" gives "<external storage path>/music/"; the trailing slash lets
        // file names be appended directly.
        mDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + downPath + "/";
    }
    
    /** set upload path */
    public void setUploadPath(String uploadPath) {
        mUploadPath = Environment.getExternalStorageDirectory().getPath()+"/" + uploadPath + "/";
    }
    /**
     * get download path
     * @return mDownloadPath
     */
    public String getDownloadPath() {
        return mDownloadPath;
    }
    
    /**
     * 是否使用测试地址
     */
    public void setIsTestUrlString(boolean isTestUrlString) {
       // Read by request methods when they build their URLs, so it affects only later requests.
       this.mIsTestUrlString = isTestUrlString;
    }
}
