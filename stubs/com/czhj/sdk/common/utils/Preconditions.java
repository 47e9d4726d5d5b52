// Stand-in for com.czhj (the ad platform's common library): argument checks.
package com.czhj.sdk.common.utils;

import com.czhj.sdk.logger.SigmobLog;

public class Preconditions {

    public static final class NoThrow {

        public static boolean checkNotNull(Object object) {
            if (object == null) {
                SigmobLog.i("Object can not be null.");
                return false;
            }
            return true;
        }
    }
}
