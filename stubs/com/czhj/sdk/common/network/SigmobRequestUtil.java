// Stand-in for com.czhj (the ad platform's common library): network helper.
package com.czhj.sdk.common.network;

import java.net.InetAddress;

public class SigmobRequestUtil {

    public static boolean isConnection(String host) {
        try {
            InetAddress.getByName(host);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
