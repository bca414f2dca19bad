// Stand-in for the BeeCloud pay SDK (cn.beecloud.entity.BCPayResult), which no Maven registry
// serves. A plain value holder for the answer of the stand-in BCPay: result ("FAIL": the
// stand-in never pays), error code, error message, detail info and bill id.
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
    public static final String RESULT_FAIL = "FAIL";

    private final String mResult;
    private final Integer mErrCode;
    private final String mErrMsg;
    private final String mDetailInfo;
    private final String mId;

    public BCPayResult(String result, Integer errCode, String errMsg, String detailInfo, String id) {
        mResult = result;
        mErrCode = errCode;
        mErrMsg = errMsg;
        mDetailInfo = detailInfo;
        mId = id;
    }

    public String getResult() {
        return mResult;
    }

    public Integer getErrCode() {
        return mErrCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public String getDetailInfo() {
        return mDetailInfo;
    }

    /** The bill id, or null when no bill was paid. */
    public String getId() {
        return mId;
    }
}
