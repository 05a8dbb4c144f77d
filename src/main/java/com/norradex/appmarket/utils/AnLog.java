/*
 * Logging entry points per level, taking the caller's class and a message; every method body is
 * empty, so calls print nothing.
 */
package com.norradex.appmarket.utils;

public class AnLog {
    private static final boolean isDebug = false;

    public static void e(Class<?> cla, String msg) {
    }

    public static void i(Class<?> cla, String msg) {
    }

    public static void w(Class<?> cla, String msg) {
    }

    public static void v(Class<?> cla, String msg) {
    }

    public static void d(Class<?> cla, String msg) {
    }
}
