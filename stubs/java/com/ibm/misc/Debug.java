/*
 * Stand-in for the IBM runtime's trace facility (com.ibm.misc.Debug), which is not on this JDK.
 * A trace is on for a component name only when the system property "com.ibm.misc.Debug" lists that
 * name (comma-separated) or says "all"; getInstance answers null otherwise, as the callers expect.
 * Trace lines go to System.err.
 */
package com.ibm.misc;

import java.util.Arrays;

public final class Debug {

    public static final long TYPE_PUBLIC = 0x2000L;
    public static final long TYPE_FINE = 0x0800L;
    public static final long TYPE_FINER = 0x0400L;
    public static final long TYPE_FINEST = 0x0200L;

    private final String name;

    private Debug(String name) {
        this.name = name;
    }

    public static Debug getInstance(String name) {
        String wanted = System.getProperty("com.ibm.misc.Debug");
        if (wanted == null || name == null) {
            return null;
        }
        for (String w : wanted.split(",")) {
            if (w.trim().equals("all") || w.trim().equals(name)) {
                return new Debug(name);
            }
        }
        return null;
    }

    public void entry(long type, String className, String method, Object... args) {
        print(type, className, method, "entry", args);
    }

    public void exit(long type, String className, String method, Object... result) {
        print(type, className, method, "exit", result);
    }

    public void text(long type, String className, String method, Object... text) {
        print(type, className, method, "text", text);
    }

    public void exception(long type, String className, String method, Throwable t) {
        print(type, className, method, "exception", new Object[] { t });
    }

    private void print(long type, String className, String method, String kind, Object[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(name).append("] ").append(className).append('.').append(method).append(' ').append(kind);
        if (args != null) {
            for (Object a : args) {
                sb.append(' ').append(a instanceof byte[] ? Arrays.toString((byte[]) a)
                        : a instanceof Object[] ? Arrays.deepToString((Object[]) a) : String.valueOf(a));
            }
        }
        System.err.println(sb);
    }
}
