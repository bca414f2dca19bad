// Stand-in for the listener type of the Umeng update SDK, which no Maven registry serves.
// UmengUpdateAgent (a stand-in) tells it that there is no update.
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus is one of the UmengUpdateAgent.STATUS_* constants. */
    void onUpdateReturned(int updateStatus);
}
