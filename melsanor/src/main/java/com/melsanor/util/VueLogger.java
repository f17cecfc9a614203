/*
 * Defines a logging contract for plain messages or messages with a throwable.
 */
package com.melsanor.util;

public interface VueLogger {
  public void log(String msg);
  public void log(String msg, Throwable t);
}
