package com.velrilio.sdk.adapter;

import com.velrilio.sdk.custom.WMAdBaseAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdapterPool {

    private static final AdapterPool instance = new AdapterPool();

    // adapters of the ads in use
    private final Set<WMAdBaseAdapter> adapters = Collections.synchronizedSet(new HashSet<WMAdBaseAdapter>());

    public static AdapterPool getInstance() {
        return instance;
    }

    public void add(WMAdBaseAdapter adapter) {
        adapters.add(adapter);
    }

    public void remove(WMAdBaseAdapter adapter) {
        adapters.remove(adapter);
    }
}
