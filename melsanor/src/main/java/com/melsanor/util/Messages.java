package com.melsanor.util;

/**
 * Console messages of the render broker and its helpers. Mode 1 is verbose mode: while it is on,
 * msg prints the prompt followed by the text on standard output; while it is off, msg prints
 * nothing.
 */
public class Messages {
  private static String m_prompt = "";
  private static boolean m_verbose = false;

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
    m_verbose = "true".equalsIgnoreCase(verbose);
  }

  /**
   * Verbose mode (1) is the only mode.
   */
  public static boolean isModeEnabled(int mode) {
    return mode == 1 && m_verbose;
  }

  public static void msg(String text) {
    if (m_verbose) {
      System.out.println(m_prompt + text);
    }
  }
}
