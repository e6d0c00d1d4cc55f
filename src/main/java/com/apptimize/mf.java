package com.apptimize;

/** The live dashboard connection's logger: its one-letter levels map onto Logger. */
final class mf {

    private mf() {
    }

    static void h(String tag, String msg) { Logger.verbose(tag, msg); }
    static void d(String tag, String msg) { Logger.debug(tag, msg); }
    static void j(String tag, String msg) { Logger.info(tag, msg); }
    static void p(String tag, String msg) { Logger.warn(tag, msg); }
    static void l(String tag, String msg) { Logger.error(tag, msg); }
    static void l(String tag, String msg, Throwable t) { Logger.error(tag, msg, t); }
    static void i(String tag, String msg, Throwable t) { Logger.warn(tag, msg, t); }
}
