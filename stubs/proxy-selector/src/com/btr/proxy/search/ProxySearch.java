/*
 * Stand-in for the proxy-search library (com.btr.proxy, "proxy-vole"), which Maven Central does
 * not serve and which the launcher loads at run time from proxy-selector.jar in the install
 * directory. Only the members the launcher calls; the search itself is handed on to the JDK's
 * own system-proxy support (java.net.useSystemProxies).
 */
package com.btr.proxy.search;

import com.btr.proxy.util.Logger;
import com.btr.proxy.util.Logger.LogLevel;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

public class ProxySearch {

    public enum Strategy {
        /** The operating system's proxy settings. */
        OS_DEFAULT
    }

    private final List<Strategy> strategies = new ArrayList<>();

    public void addStrategy(Strategy strategy) {
        strategies.add(strategy);
    }

    /** The JDK's selector keeps no PAC results, so there is nothing to size. */
    public void setPacCacheSettings(int size, long ttl) {
    }

    /** The JDK's default selector reading the system settings, or null with no strategy added. */
    public ProxySelector getProxySelector() {
        if (strategies.isEmpty())
            return null;
        // The library tries each added strategy; here any strategy yields the JDK selector.
        System.setProperty("java.net.useSystemProxies", "true");
        Logger.log(ProxySearch.class, LogLevel.INFO, "Using the system proxy settings for {0}", strategies);
        return ProxySelector.getDefault();
    }
}
