/*
 * Executes one network request through its handler and turns each kind of failure into a callback.
 * Connect, socket, end-of-stream and SSL errors become onFailure with code 0 and a fixed message,
 * and some of these cases log first. Any other exception goes to onError.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

/**
 * Runs the handler's request and reports failures to its callback.
 */
class NetworkRequestTask extends Task {
  final RequestHandler handler;

  private static final String[] messages = new String[]{
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
  };

  // Strings are stored XOR-obfuscated.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 7;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 98;
          break;
        case 3:
          key = 43;
          break;
        default:
          key = 22;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Constructor.
   *
   * @param handler The handler for this network request.
   */
  NetworkRequestTask(RequestHandler handler) {
    this.handler = handler;
  }

  public void run() {
    try {
      try {
        handler.execute();
      } catch (ConnectException e) {
        handler.callback.onFailure(0, messages[5]);
      } catch (SocketException e) {
        Logger.logWarning(RequestHandler.LOG_TAG, messages[8], e);
        handler.callback.onFailure(0, messages[3]);
      } catch (EOFException e) {
        Logger.logNotice(RequestHandler.LOG_TAG, messages[4]);
        handler.callback.onFailure(0, messages[2]);
      } catch (SSLException e) {
        Logger.logWarning(RequestHandler.LOG_TAG, messages[6], e);
        handler.callback.onFailure(0, messages[0]);
      } catch (Exception e) {
        Logger.logWarning(RequestHandler.LOG_TAG, messages[1], e);
        handler.callback.onError(e);
      }
    } catch (RuntimeException e) {
      Logger.logError(RequestHandler.LOG_TAG, messages[7], e);
    }
  }
}
