package com.obsalin.watch2.GuangChuang.Model.Base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstError;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;

/**
 * Shared by every model: reads the server's result code from a response body.
 */
public class BaseModel {

    /**
     * The code the server puts under "status" (10000 is success). A body that is not a JSON
     * object, or one without "status", gives ERROR_JSON (13).
     */
    protected int getResultCode(String respData) {
        try {
            // A null body makes parseObject return null; the NullPointerException on the next line
            // then falls into the catch.
            JSONObject jsonObject = JSON.parseObject(respData);
            // getInteger also takes a numeric string such as "10000". A non-numeric value throws
            // and ends in ERROR_JSON.
            Integer status = jsonObject.getInteger(AppConstServer.KEY_STATUS);
            if (status != null) {
                return status;
            }
        } catch (Exception e) {
            // 解析失败
        }
        return AppConstError.ERROR_JSON;
    }
}
