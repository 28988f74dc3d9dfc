/*
 * Stand-in for the proxy-search library's logger (see ProxySearch): hands messages to the back
 * end that the launcher sets.
 */
package com.btr.proxy.util;

public class Logger {

    public enum LogLevel {
        /**
         * The library has more levels than INFO.
         */
        INFO
    }

    public interface LogBackEnd {
        void log(Class<?> clazz, LogLevel level, String msg, Object... params);

        boolean isLogginEnabled(LogLevel level);
    }

    private static LogBackEnd backend;

    public static void setBackend(LogBackEnd backend) {
        Logger.backend = backend;
    }

    public static void log(Class<?> clazz, LogLevel level, String msg, Object... params) {
        if (backend != null && backend.isLogginEnabled(level))
            backend.log(clazz, level, msg, params);
    }
}
