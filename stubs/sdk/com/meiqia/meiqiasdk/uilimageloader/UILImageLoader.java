// Stand-in for the Meiqia chat SDK's image loader adapter
// (com.meiqia.meiqiasdk.uilimageloader.UILImageLoader), which no Maven registry serves.
// The stand-in chat screen shows no images, so the app only hands one to MQConfig.init and
// nothing is asked of it.
package com.meiqia.meiqiasdk.uilimageloader;

public class UILImageLoader {
    public UILImageLoader() {
    }
}
