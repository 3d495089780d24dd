// Stand-in for TPNS's XGIOperateCallback (Tencent TPNS is not served): the result of an operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
