// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no served package provides.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
