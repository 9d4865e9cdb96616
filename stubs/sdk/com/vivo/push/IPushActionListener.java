// Stand-in for vivo push's IPushActionListener (not served by any registry): told, on the main
// thread, how a turnOnPush/turnOffPush request ended (0 = success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
