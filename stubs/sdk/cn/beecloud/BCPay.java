// Stand-in for the BeeCloud pay SDK (cn.beecloud.BCPay), which no Maven registry serves.
// It is a billing stand-in: no pay service, WeChat or Alipay is reached, and every payment it is
// asked for is answered UNPAID - a BCPayResult with result "FAIL" and an error message saying the
// pay service is a stand-in - through the callback, on a background thread.
package cn.beecloud;

import android.content.Context;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {
    static final int ERR_CODE_STAND_IN = -1;
    static final String ERR_MSG_STAND_IN = "支付服务是替身（pay service is a stand-in），未付款";

    private static BCPay sInstance;

    private BCPay() {
    }

    public static synchronized BCPay getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BCPay();
        }
        return sInstance;
    }

    /**
     * The stand-in takes WeChat requests (and answers them unpaid), so the app's pay flow reaches
     * the callback instead of stopping at "WeChat not installed".
     */
    public static boolean isWXAppInstalledAndSupported() {
        return true;
    }

    /** See isWXAppInstalledAndSupported(). */
    public static boolean isWXPaySupported() {
        return true;
    }

    public void reqWXPaymentAsync(String billTitle, int billTotalFee, String billNum,
                                  Map<String, String> optional, BCCallback callback) {
        answer("WX_APP", billTotalFee, callback);
    }

    public void reqAliPaymentAsync(String billTitle, int billTotalFee, String billNum,
                                   Map<String, String> optional, BCCallback callback) {
        answer("ALI_APP", billTotalFee, callback);
    }

    private static void answer(String channel, int billTotalFee, final BCCallback callback) {
        final BCPayResult result = new BCPayResult(BCPayResult.RESULT_FAIL, ERR_CODE_STAND_IN, ERR_MSG_STAND_IN,
                "no pay service behind the stand-in: " + channel + " bill of "
                        + billTotalFee + " fen was not charged",
                null);
        if (callback == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        }, "BCPay-stand-in");
        thread.start();
    }
}
