package com.velrilio.sdk.utils;

import com.czhj.sdk.common.ClientMetadata;

import java.io.File;

public class FileUtils {

    public static String getCacheDir() {
        return new File(ClientMetadata.getInstance().getContext().getCacheDir(), "velrilio").getAbsolutePath();
    }
}
