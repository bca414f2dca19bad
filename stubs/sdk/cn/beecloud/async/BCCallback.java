// Stand-in for the BeeCloud pay SDK (cn.beecloud.async.BCCallback), which no Maven registry
// serves. BCPay (a stand-in) calls done() on a background thread, never on the UI thread.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
