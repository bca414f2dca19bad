// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which no Maven registry serves.
// No push service is contacted: the agent keeps its state in memory (a registration id it makes
// itself when enabled, the aliases added and removed) and calls the register
// callback directly.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;
    private String mRegistrationId;
    /** alias type -> alias */
    private final Map<String, String> mAliases = new HashMap<String, String>();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    /** There is no connection that could time out. */
    public static void sendSoTimeout(Context context, int seconds) {
    }

    /** Nothing to report to a server. */
    public void onAppStart() {
    }

    public void enable(IUmengRegisterCallback callback) {
        String id;
        synchronized (this) {
            if (mRegistrationId == null) {
                mRegistrationId = UUID.randomUUID().toString().replace("-", "");
            }
            id = mRegistrationId;
        }
        if (callback != null) {
            callback.onRegistered(id);
        }
    }

    public synchronized boolean isEnabled() {
        return mRegistrationId != null;
    }

    public synchronized boolean isRegistered() {
        return mRegistrationId != null;
    }

    /** The id made by enable(), or "" before registration. */
    public synchronized String getRegistrationId() {
        return mRegistrationId == null ? "" : mRegistrationId;
    }

    /** Records the alias for its type; false when alias or type is missing. */
    public synchronized boolean addAlias(String alias, String aliasType) {
        if (alias == null || alias.length() == 0 || aliasType == null) {
            return false;
        }
        mAliases.put(aliasType, alias);
        return true;
    }

    /** Removes the alias of that type if it is the one recorded; false otherwise. */
    public synchronized boolean removeAlias(String alias, String aliasType) {
        if (alias == null || aliasType == null || !alias.equals(mAliases.get(aliasType))) {
            return false;
        }
        mAliases.remove(aliasType);
        return true;
    }
}
