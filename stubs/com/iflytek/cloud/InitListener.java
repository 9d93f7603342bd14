// Stand-in for iFlytek MSC's init callback (com.iflytek.cloud.InitListener); code 0 = ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
