package com.melsanor.util;

/**
 * Console messages of the render broker and its helpers. Mode 1 is verbose mode: while it is on,
 * msg prints the prompt followed by the text on standard output; while it is off, msg prints
 * nothing.
 */
public class Messages {
  public static final int VERBOSE = 1;

  private static String m_prompt = "";
  private static int m_modes = 0;

  /**
   * Sets the text printed in front of every message.
   */
  public static void setPrompt(String prompt) {
    m_prompt = prompt;
  }

  /**
   * Turns verbose mode on for "true" (any case) and off for anything else.
   */
  public static void setVerbosity(String verbose) {
    if ("true".equalsIgnoreCase(verbose)) {
      m_modes |= VERBOSE;
    } else {
      m_modes &= ~VERBOSE;
    }
  }

  public static boolean isModeEnabled(int mode) {
    return (m_modes & mode) != 0;
  }

  public static void msg(String text) {
    if (isModeEnabled(VERBOSE)) {
      System.out.println(m_prompt + text);
    }
  }
}
