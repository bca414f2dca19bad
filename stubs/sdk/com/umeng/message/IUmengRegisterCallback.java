// Stand-in for the Umeng push SDK (com.umeng.message), which no Maven registry serves.
// Instead of a push service registration, PushAgent (also a stand-in) calls this back with the
// registration id it made up in memory.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
