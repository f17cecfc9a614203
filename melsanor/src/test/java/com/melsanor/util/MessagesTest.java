/*
 * Captures standard output to check that msg prints the prompt and text in verbose mode, and
 * nothing otherwise.
 */
package com.melsanor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MessagesTest {

  @Test
  void printsPromptAndTextOnlyInVerboseMode() {
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush is on, so each println reaches the buffer at once.
    System.setOut(new PrintStream(out, true));
    try {
      Messages.setPrompt("RenderBroker : ");
      Messages.setVerbosity("true");
      assertTrue(Messages.isModeEnabled(1));
      Messages.msg("shown");
      Messages.setVerbosity("false");
      assertFalse(Messages.isModeEnabled(1));
      Messages.msg("hidden");
    } finally {
      // System.out is restored even if an assertion fails; verbosity stays off afterwards because
      // Messages keeps it in a static field.
      System.setOut(saved);
    }
    // Only the first message appears, ended by println's line separator.
    assertEquals("RenderBroker : shown" + System.lineSeparator(), out.toString());
  }
}
