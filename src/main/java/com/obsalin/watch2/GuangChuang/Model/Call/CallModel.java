package com.obsalin.watch2.GuangChuang.Model.Call;

import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;

/**
 * 通话: AppManager holds one instance; no call request is made through it yet.
 */
public class CallModel extends BaseModel {
}
