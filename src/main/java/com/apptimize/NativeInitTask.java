/*
 * Captures the arguments for a reflective call to a static initializer method. When run, it
 * invokes that method with those values plus the bridge's native context and the rollout state,
 * and stores the returned Integer in NativeBridge.initResult. Access and invocation failures are
 * not rethrown; they are sent to the bridge's reporter with the stack trace as text, and in those
 * cases initResult keeps its previous value.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invokes the native initializer reflectively and stores its result.
 */
class NativeInitTask extends Task {
  final Method initNative;
  final long libArtStart;
  final long libArtEnd;
  final long libArtCompilerStart;
  final long libArtCompilerEnd;
  final long libCrashReportStart;
  final long libCrashReportEnd;
  final String callbackClassName;
  final String callbackMethodName;
  final String nativeLoggerClassName;
  final String nativeLoggerMethodName;
  final int targetSdkVersion;
  final UnsafeOffsets unsafeOffsets;
  final boolean enableQALogs;
  final NativeBridge bridge;

  private static final String[] errorMessages = new String[]{
      decode(""),
      decode(""),
  };

  // Strings are stored XOR-obfuscated.
  private static String decode(String encoded) {
    // XORs each character with one of five keys chosen by index modulo 5; index 3 and index 8 both
    // take 98. Applying the same pass twice gives back the input.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 26;
          break;
        case 1:
          key = 12;
          break;
        case 2:
          key = 122;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 68;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  NativeInitTask(NativeBridge bridge, Method initNative, long libArtStart,
                 long libArtEnd, long libArtCompilerStart,
                 long libArtCompilerEnd, long libCrashReportStart,
                 long libCrashReportEnd, String callbackClassName,
                 String callbackMethodName, String nativeLoggerClassName,
                 String nativeLoggerMethodName, int targetSdkVersion,
                 UnsafeOffsets unsafeOffsets, boolean enableQALogs) {
    // The toggle value is read before any field is set. When Task.flowFlag is on,
    // FlowFlags.toggled ends up as the opposite of that captured value, not of any value written
    // to it in the meantime.
    boolean flowFlag = FlowFlags.toggled;
    this.bridge = bridge;
    this.initNative = initNative;
    this.libArtStart = libArtStart;
    this.libArtEnd = libArtEnd;
    this.libArtCompilerStart = libArtCompilerStart;
    this.libArtCompilerEnd = libArtCompilerEnd;
    this.libCrashReportStart = libCrashReportStart;
    this.libCrashReportEnd = libCrashReportEnd;
    this.callbackClassName = callbackClassName;
    this.callbackMethodName = callbackMethodName;
    this.nativeLoggerClassName = nativeLoggerClassName;
    this.nativeLoggerMethodName = nativeLoggerMethodName;
    this.targetSdkVersion = targetSdkVersion;
    this.unsafeOffsets = unsafeOffsets;
    this.enableQALogs = enableQALogs;
    if (Task.flowFlag) {
      FlowFlags.toggled = !flowFlag;
    }
  }

  public void run() {
    try {
      // The argument order must match the target method's parameters exactly: six start/end long
      // values, callback class and method names, native context, logger class and method names,
      // SDK level, five offsets, QA flag and rollout state. The result is cast to Integer, so a
      // return of another type throws ClassCastException, which is not caught here.
      NativeBridge.initResult =
          (Integer) initNative.invoke(null, libArtStart, libArtEnd,
              libArtCompilerStart, libArtCompilerEnd, libCrashReportStart,
              libCrashReportEnd, callbackClassName, callbackMethodName,
              bridge.nativeContext, nativeLoggerClassName, nativeLoggerMethodName,
              targetSdkVersion, unsafeOffsets.primaryOffset, unsafeOffsets.secondaryOffset,
              unsafeOffsets.tertiaryOffset, unsafeOffsets.quaternaryOffset,
              unsafeOffsets.quinaryOffset, enableQALogs,
              RolloutManager.getStateValue());
    } catch (IllegalAccessException e) {
      bridge.services.getReporter().report(NativeBridge.LOG_TAG,
          errorMessages[0],
          Utils.stackTraceToString(e));
    } catch (InvocationTargetException e) {
      // InvocationTargetException wraps whatever the invoked initializer itself threw; it is
      // reported with the second message.
      bridge.services.getReporter().report(NativeBridge.LOG_TAG,
          errorMessages[1],
          Utils.stackTraceToString(e));
    }
  }
}
