/*
 * Checks how SectionPropertiesFile's load parses sections, comments and pairs, and that save
 * writes text which load reads back to the same values.
 */
package com.melsanor.docrender.renderengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

class SectionPropertiesFileTest {

  private static SectionPropertiesFile load(String text) throws IOException {
    SectionPropertiesFile props = new SectionPropertiesFile();
    props.load(new ByteArrayInputStream(text.getBytes()));
    return props;
  }

  @Test
  void loadSkipsCommentsFoldsSectionsAndSplitsOnTheFirstEquals() throws IOException {
    // The pair before any section header is dropped. Lines starting with #, ; or ! are comments.
    // The header is trimmed of spaces inside and outside its brackets, spaces around "=" are
    // trimmed, and the line with no "=" is skipped.
    SectionPropertiesFile props = load(
        "orphan=dropped\n"
        + "# comment=1\n; comment=2\n! comment=3\n"
        + "  [ options ]\n"
        + "jobID = 7\n"
        + "RenderEngineHttp=http://host/servlet?a=b\n"
        + "no pair here\n");

    // Section names ignore case and come back upper-cased from getSections, while keys keep their
    // case, so jobid misses.
    assertEquals("7", props.getValue("OPTIONS", "jobID"));
    assertEquals("7", props.getValue("Options", "jobID"));
    assertNull(props.getValue("options", "jobid"));
    // Only the first "=" splits the line, so the URL keeps its "a=b".
    assertEquals("http://host/servlet?a=b", props.getValue("options", "RenderEngineHttp"));
    assertNull(props.getValue("options", "# comment"));
    assertNull(props.getValue("options", "orphan"));
    assertTrue(props.containsSection("options"));
    Enumeration sections = props.getSections();
    assertEquals("OPTIONS", sections.nextElement());
    assertFalse(sections.hasMoreElements());
  }

  @Test
  void saveWritesSectionsAndEscapesNewLines() throws IOException {
    SectionPropertiesFile props = new SectionPropertiesFile();
    props.putValue("options", "Verbose", "true");
    props.putValue("options", "Error", "first\nsecond");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The comment text is written first, as "#header".
    props.save(out, "header");

    String text = out.toString();
    assertTrue(text.startsWith("#header"));
    assertTrue(text.contains("[OPTIONS]"));
    // A newline in a value is written as "%r" so that the pair stays on one line, and load turns
    // it back into a newline.
    assertTrue(text.contains("Error=first%rsecond"));
    SectionPropertiesFile reloaded = load(text);
    assertEquals("true", reloaded.getValue("options", "Verbose"));
    assertEquals("first\nsecond", reloaded.getValue("options", "Error"));
  }
}
