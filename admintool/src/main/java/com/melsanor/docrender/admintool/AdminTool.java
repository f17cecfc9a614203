package com.melsanor.docrender.admintool;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class AdminTool extends JApplet {

    /**
     * Shared by every request: sendSOAPRequest reads it on each call, so whatever init, main or
     * resetBrokerURL stored last decides which broker is contacted.
     */
    private static String rbURL;
    /**
     * Holds the most recently created UI panel, from either the applet or the application entry
     * point.
     */
    public static AdminToolUI adminTool;

    /**
     * Sets the RenderBroker URL.
     */
    public static void resetBrokerURL(String newRbUrl) {
        rbURL = newRbUrl;
    }

    /**
     * Initialization of the applet.
     */
    public void init() {
        getContentPane().add(adminTool = new AdminToolUI());

        String renderBroker = getParameter("RENDERBROKER");
        if (renderBroker != null) {
            System.out.println("RENDERBROKER parameter is " + renderBroker);
        } else {
            System.out.println("null RENDERBROKER parameter!");
        }
        // rbURL must be set before setRbURL below, because that call builds table models that
        // immediately send requests using rbURL.
        if (renderBroker != null) {
            rbURL = renderBroker;
        } else {
            rbURL = "http://localhost:5098/servlet/rpcrouter";
        }
        adminTool.setRbURL(rbURL);
    }

    /**
     *
     * Parses the XML string returned by the Render Broker for an object array
     * of information suitable for pushing in directly to a Java Table Model.
     */
    private static Vector getOutputObjectArray(String result) {
        // extract information from the <return> part of the result
        int returnIndex;
        int itemIndex;
        int startItemIndex;
        int maxIndex;
        String[] columnNames = new String[1];
        columnNames[0] = "Error";
        Object[][] cells = null;
        Vector v = new Vector();
        Vector out = new Vector();
        boolean isColumnNameLine = true;
        int numColumns = 1;
        // With no "<return" the result is the single column "Error" and zero rows (a 0x1 cells
        // array).
        if ((returnIndex = result.indexOf("<return")) == -1) {
            // error!
		} else {
            result = result.substring(returnIndex);// get rid of first part of the message (<return).
            // loop through the message stripping off each item one at a time.
            int numRows = 0;
            while ((startItemIndex = result.indexOf("<item")) != -1) {
                result = result.substring(startItemIndex); // move to the start of the <item> tag
				if ((itemIndex = result.indexOf(">")) == -1) {
                    v.addElement("Error in returned message");
                    break;
				}
				result = result.substring(itemIndex + 1);
				if ((maxIndex = result.indexOf("</item>")) == -1) {
                    v.addElement("Error in returned message");
                    break;
                }
                // An empty item is skipped and does not count as the header line.
                if (maxIndex != 0) {
                    String next = result.substring(0, maxIndex);
                    // the string should now be "some text$col1$col2$col.."
                    StringTokenizer st = new StringTokenizer(next,"$");
                    // The first non-empty item supplies the column names. Each later one becomes a
                    // row trimmed or padded to that width. With header "Name$Host$State", item
                    // "a$b" gives a, b, "-". StringTokenizer collapses "a$$b" into two tokens, not
                    // three.
                    if (isColumnNameLine) {
                        isColumnNameLine = false;
						Vector cols = new Vector();
                        numColumns = 0;
                        while (st.hasMoreTokens()) {
                            cols.addElement(st.nextToken().trim());
                            numColumns++;
                        }
				        columnNames = new String[numColumns];
                        cols.copyInto(columnNames);
                    } else {
                        for (int i = 0; i < numColumns; i++) {
                            if (st.hasMoreTokens()) {
                                v.addElement(st.nextToken().trim());
                            } else {
                                v.addElement("-");
                            }
                        }
                        numRows++;
                    }
                }
		    }
        }
		// Integer division drops any partial row left by an "Error in returned message" entry.
		// With 3 columns and 7 elements, only 2 rows are built. A header made only of '$' leaves
		// numColumns at 0, and the division then throws.
		cells = new Object[v.size()/numColumns][numColumns];
		for (int i = 0; i < (v.size()/numColumns); i++) {
            for (int j = 0; j < numColumns; j++) {
                cells[i][j] = v.elementAt((i * numColumns) + j);
            }
        }
        out.addElement(columnNames);
		out.addElement(cells);
        return out;
    }

    /**
     * Send a SOAP message to Render Broker to take care of the work of
     * returning a response containing information about render engines.
     * Information is also sent to Render Broker indicating whether or not
     * a particular engine should be enabled.
     */
    public static Vector sendSOAPRequest(ByteArrayOutputStream baos) {
        URLConnection connection = null;
        URL url = null;
        int responseCode = -1;
        String connHeaderField;
        int startIndex;
        int numRead;
        int i;
        String response = "";
        try {
            try {
                url = new URL(rbURL);
            } catch (MalformedURLException e) {
                return null;
            }
			connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // Content-Length is the exact byte count of the prepared envelope.
            connection.setRequestProperty("Content-Length", "" + baos.size());
            OutputStream out = connection.getOutputStream();
            out.write(baos.toByteArray());
            connection.connect();
            // Header field 0 is the status line, for example "HTTP/1.1 200 OK". Its first space is
            // at index 8, which passes the >7 check, and the three characters after the spaces
            // parse to 200.
            connHeaderField = connection.getHeaderField(0);
			if (connHeaderField != null) {
                startIndex = connHeaderField.indexOf(' ');
                if (startIndex > 7) {
                    i = startIndex;
                    while (connHeaderField.charAt(i) == ' ') {
                        i++;
                    }
                    responseCode = Integer.parseInt(connHeaderField.substring(i, i + 3));
                }
            }
            // Any status other than 200, a missing status line, or any exception (including parse
            // errors) yields null. Callers treat null as "couldn't reach broker".
            if (responseCode == 200) {
                char[] cb_result = new char[512];
                // The reader, and with it the connection's stream, is closed when done or on an error.
                try (InputStreamReader isr = new InputStreamReader(connection.getInputStream())) {
                    // Each read refills the buffer with up to 512 chars that are appended to the
                    // result.
                    while ((numRead = isr.read(cb_result, 0, 512)) != -1) {
                        response = response + new String(cb_result, 0, numRead);
                    }
                }
                return getOutputObjectArray(response);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When run as an application, this method displays a frame
     * and positions the visual components of the application.
     */
    public static void main(String[] args) {
        // An optional first argument overrides the default broker URL.
        if (args.length > 0) {
            rbURL = args[0];
        } else {
            rbURL = "http://localhost:5098/servlet/rpcrouter";
        }
        JFrame frame = new JFrame();
        frame.setTitle("Render Broker administration tool");
        frame.setSize(550, 420);
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(adminTool = new AdminToolUI());
        adminTool.setRbURL(rbURL);
        frame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent event) {
                // Closing the frame ends the whole JVM.
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
