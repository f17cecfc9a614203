package com.melsanor.docrender.renderengine;

import com.melsanor.util.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * PropertiesFile is a hashtable based File management class in non sequential order.
 * This can be used to handle property or ini type file. The difference with properties file is
 * that this file reader/writer is capable of handling multiple properties section and the property
 * namess/values can contain white spaces
 * The application must allocate an instance of this  PropertiesFile class
 * by calling the constructor that fits to the application's needs.
 */
public class SectionPropertiesFile implements Serializable {

  /**
   * Maps each section name to its own Hashtable of key to value. Section names are uppercased
   * unless case-sensitive, but keys inside a section always keep their case.
   */
  private final Hashtable m_hashtable = new Hashtable();
  private boolean m_caseSensistive = false;

  /**
   * If the caseSensitive flag is set to true, section names keep their case.
   * @param caseSensitive
   */
  public SectionPropertiesFile(boolean caseSensitive) {
    m_caseSensistive = caseSensitive;
  }

  /**
   * Section names will be converted to uppercase, so section
   * matching is case insensitive
   */
  public SectionPropertiesFile() {
    this(false);
  }

  /**
   * @param inStream InputStream containing the text data
   * @throws IOException
   */
  public void load(InputStream inStream) throws IOException {
    // Decodes with the platform default charset.
    load(new InputStreamReader(inStream));
  }
  /**
   * Read from the reader and convert the defined sections
   * and the key-value pairs in that secion to internal properties
   * datastructure.
   * @param inStream reader containing the text data
   * @throws IOException
   */
  public synchronized void load(InputStreamReader inStream) throws IOException {
    int valueIndex = 0;
    String section = null;
    String keyStr = null;
    String valueStr = null;
    String eachline = null;

    int lineCount = 0;
    BufferedReader reader = new BufferedReader(inStream);

    while ((eachline = reader.readLine()) != null) {
      // Trimming lets indented comment markers and section headers still be recognised.
      eachline = eachline.trim();
      lineCount++;
      // Blank lines are skipped before charAt(0) is reached.
      if (eachline.length() <= 0) {
        continue;
      }
      switch (eachline.charAt(0)) {
        // Lines starting with '#', ';' or '!' are comments.
        case '#':
          continue;
        case ';':
          continue;
        case '!':
          continue;
        case '[':

          // remove white spaces in section name
          int endBracket = eachline.lastIndexOf(']');
          // With no closing bracket the message is logged and the rest of the line becomes the
          // name, so "[abc" gives "abc".
          if(endBracket < 0){
            Messages.msg("SectionPropertiesFile: A section must be included in [ ]" + eachline);
            endBracket = eachline.length() ;
          }
          // The last ']' ends the name, so "[ a]b ]" gives "a]b". Case is folded later, in
          // putValue.
          section = eachline.substring(1, endBracket).trim();

          // This section applies to every following pair until the next header.
          break;
        default:
          // Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c", and "a="
          // gives an empty value.
          valueIndex = eachline.indexOf('=');
          // Pairs before any header, lines without '=' and lines starting with '=' (empty key) are
          // logged and dropped.
          if (section != null && valueIndex > 0 && valueIndex < eachline.length()) {
            keyStr = eachline.substring(0, valueIndex);
            keyStr = keyStr.trim();
            // "%r" turns back into the newline that save wrote it for.
            valueStr = eachline.substring(valueIndex + 1).trim().replace("%r", "\n");
            // A repeated key in the same section replaces the earlier value.
            putValue(section, keyStr, valueStr);

          } else {
            Messages.msg("SectionPropertiesFile: Invalid key pair entry, section = " + section + " in line "
                    + lineCount + ":" + eachline);
          }
          continue;
      }
    }
  }

  /**
   * Get the value string by supplying the key less getValue().
   * The section name is not case sensitive unless the file was created case sensitive
   * @param section
   * @param key
   * @return return the value string.
   *         Return a null object if the
   *         value is not associated with the specified key or the section.
   */
  public String getValue(String section, String key) {
    return getValue(section, key, null);
  }

  /**
   * Get the value string by supplying the key less getValue().
   * The section name is not case sensitive unless the file was created case sensitive
   * @param section
   * @param key
   * @return return the value string.
   *         Return the supplied default object if the
   *         value is not associated with the specified key or the section.
   */
  public String getValue(String section, String key, String defaultValue) {

    if (m_caseSensistive == false) {
      // The section must not be null here, or toUpperCase throws. Folding uses the default locale.
      section = section.toUpperCase();
    }
    synchronized (m_hashtable) {
      Hashtable hashtable = (Hashtable)(m_hashtable.get(section));
      if (hashtable != null) {
        // Key lookup is always case-sensitive, whatever the flag.
        Object value = hashtable.get(key);
        if (value != null) {
          return (String)value;
        }
      }
    }
    return defaultValue;
  }

  /**
    * Gets a set of all the keys that are defined in the properties
    * associated with this section.
    * @param section The section name of the keypairs.
    * @return enumeration set of the keys stored for this section
   */
  public Enumeration getKeys(String section) {
    Hashtable hashtable;
    if (section != null) {

      if (m_caseSensistive == false) {
        section = section.toUpperCase();
      }
      synchronized (m_hashtable) {
        hashtable = (Hashtable)(m_hashtable.get(section));
        if(hashtable == null){
          // An unknown section gives null, not an empty enumeration.
          return null;
        }
        return hashtable.keys();
      }
    }
    return null;
  }

  /**
   * Set the value string by supplying the key less putValue().
   * The section name is not case sensitive unless the file was created case sensitive
   * @param section
   * @param key
   * @param value
   * @return always true
   */
  public boolean putValue(String section, String key, String value) {
    String sectionKey = null;
    if (m_caseSensistive == false) {
      sectionKey = section.toUpperCase();
    }else{
      sectionKey = section;
    }
    synchronized (m_hashtable) {
      Hashtable hashtable = (Hashtable)(m_hashtable.get(sectionKey));
      if(hashtable == null){
        hashtable = new Hashtable();
        m_hashtable.put(sectionKey, hashtable);
      }
      // Hashtable rejects a null key or value with a NullPointerException.
      hashtable.put(key, value);
    }
    return true;
  }

 /**
  * This method check to see if the section exist in
  * this collection.
  * @param section the seciton to serach
  * @return true if found and false if not found
  */
 public synchronized boolean containsSection(String section) {
      // A null section still reaches containsKey, which throws for a Hashtable.
      if (m_caseSensistive == false && section != null) {
        section = section.toUpperCase();
      }
      return m_hashtable.containsKey(section);
  }

  /**
   * Save the in memory section and the keypairs to
   * the output stream in the text format.
   *
   * Each line is written as <key>=<value>
   * If the string given as the second argument is not null
   * it is written as the first line, preceded by
   * a '#' sign
   * The section are all enclosed with [ ]
   *
   * Example :
   * #This is a header message
   * [section]
   * key1=value1
   * key2=value2
   *
   * @param outStream stream to write the text data to
   * @param end comment line to write, or null
   */
  public synchronized void save(OutputStream outStream, String end) {
    // Encodes with the platform default charset.
    save(new OutputStreamWriter(outStream), end);
  }

  /**
   * Save the in memory section and the keypairs to
   * the writer in the text format.
   *
   * Each line is written as <key>=<value>
   * If the string given as the second argument is not null
   * it is written as the first line, preceded by
   * a '#' sign
   * The section are all enclosed with [ ]
   *
   * Example :
   * #This is a header message
   * [section]
   * key1=value1
   * key2=value2
   *
   * @param outStream writer to write the text data to
   * @param end comment line to write, or null
   */
  public synchronized void save(OutputStreamWriter outStream, String end) {
    // The writer is flushed but never closed, so the caller still owns the stream.
    PrintWriter writer = new PrintWriter(outStream);
    String section = null;

    //write leading comment line
    if(end != null){
      writer.write('#');
      writer.println(end);
    }
    // Hashtable enumeration order is unspecified, so sections and keys do not come out in
    // insertion order. Names are written in their stored, possibly uppercased, form.
    for(Enumeration sections = getSections(); sections.hasMoreElements(); ){
      section = (String)sections.nextElement();
      writer.println("[" +section + "]");
      saveKeyValue(section, writer);
    }
    writer.flush();
  }

  private void saveKeyValue(String section, PrintWriter writer){
    Enumeration keys = getKeys(section);
    String key = null;
    String value = null;
    while(keys.hasMoreElements()){
      key = (String)keys.nextElement();
      value = getValue(section, key);
      // Newlines become "%r" so that each value stays on one line. For example, "a\nb" is written
      // as "a%rb".
      String escapedString = new String(translateNewLinesToEsc(value, null));
      writer.println(key + "=" + escapedString);
    }
  }
  /**
   * Gets a set of all the available section in the the properties file
   * @return Enumeration of section names.
   */
  public Enumeration getSections() {
    // Enumerates the live outer table without taking its lock.
    return m_hashtable.keys();
  }

  /**
   * Escaping the new line character in the string with "%r" and
   * appending the result into the buffer.
   *
   * <B> This function expects that all the value String does not contain
   * the escape characters in it.
   *
   * @param aString String to scape the character from
   * @param buffer existing StringBuffer to append the result to.
   *        Caller has to make sure that the buffer is in the correct state
   * If it is null a new StringBuffer is created and returned
   * @return the buffer with the escaped string appended, or null if aString is null
   */
  private StringBuffer translateNewLinesToEsc(String aString, StringBuffer buffer) {
    // A null value yields null, not an empty buffer.
    if (aString == null) {
      return null;
    }

    if (buffer == null) {
      buffer = new StringBuffer();
    }
    char curChar = 0;

    for (int i = 0; i < aString.length(); ) {
      curChar = aString.charAt(i++);
      // Only '\n' is replaced; '\r' and an existing "%r" pass through unchanged.
      if (curChar == '\n') {
        buffer.append("%r");
      }else {
        buffer.append(curChar);
      }
    }
    return buffer;
  }
}
