// Stand-in for the Meiqia chat SDK (com.meiqia.core.callback.OnInitCallback), which no Maven
// registry serves. MQConfig.init (a stand-in) calls onSuccess with a client id it makes itself.
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
