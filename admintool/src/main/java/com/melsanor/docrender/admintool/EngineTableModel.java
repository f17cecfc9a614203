package com.melsanor.docrender.admintool;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The TableModel for the Render Engine data in the user interface.
 */
public class EngineTableModel extends AbstractTableModel {

    /**
     * A null columnNames is the error state. The table then shows one 1x1 cell with a message, and
     * cells keeps whatever it last held.
     */
    private String[] columnNames;
    private Object[][] cells;

    /**
     * Returns the number of rows in the model. A JTable uses this method
     * to determine how many rows it should display. This method should be
     * quick, as it is called frequently during rendering.
     * @return the number of rows in the model
     * @see #getColumnCount
     */
    public int getRowCount() {
        // Error state reports one row so the failure message is visible.
        if (columnNames == null) {
            return 1;
        } else {
            return cells.length;
        }
    }

    /**
     * Returns the number of columns in the model. A JTable uses this method
     * to determine how many columns it should create and display by default.
     * @return the number of columns in the model
     * @see #getRowCount
     */
    public int getColumnCount() {
        if (columnNames == null) {
            return 1;
        } else {
            return columnNames.length;
        }
    }

    /**
     * Returns the name of the column at <code>columnIndex</code>. This is
     * used to initialize the table's column header name. Note: this name
     * does not need to be unique.
     * @param columnIndex - the index of the column
     * @return the name of the column
     */
    public String getColumnName(int columnIndex) {
        if (columnNames == null) {
            return "Error:";
        }
        return columnNames[columnIndex];
    }

    /**
     * Returns the value for the cell at <code>columnIndex</code> and
     * <code>rowIndex</code>.
     * @param rowIndex - the row whose value is to be queried
     * @param columnIndex - the column whose value is to be queried
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnNames == null) {
            return "Couldn't get information from Render Broker";
        }
        return cells[rowIndex][columnIndex];
    }

    /**
     * Updates the table with the current list of Engines from Render Broker.
     */
    public void updateEngines() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        pw.println("<?xml version='1.0' encoding='UTF-8'?>");
        pw.println("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        pw.println("<SOAP-ENV:Body>");
        pw.println("<m:getEngines xmlns:m=\"urn:RenderBroker\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
        pw.println("</m:getEngines>");
        pw.println("</SOAP-ENV:Body>");
        pw.println("</SOAP-ENV:Envelope>");
        pw.flush();
        pw.close();
        Vector response = AdminTool.sendSOAPRequest(baos);
        if (response == null) {
            // cells is left untouched on failure; the null columnNames alone hides it.
            columnNames = null;
        } else {
            this.columnNames = (String[]) response.elementAt(0);
            this.cells = (Object[][]) response.elementAt(1);
        }
        // The table takes the new columns and rows, and drops its selection.
        fireTableStructureChanged();
    }

    /**
     * Sends a SOAP message to the Render Broker in order to toggle whether
     * an engine is enabled or not.
     */
    public void toggleEngineState(int rowIndex) {
        int engineState;
        String renderEngineRMI;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        // Expects the broker's engine rows to carry the engine RMI name in column 2 and the status
        // text in column 4. A message row, the error state's or the broker's "No connected render
        // engines", is no engine, so nothing is sent for it.
        if (columnNames == null || columnNames.length < 5) return;
        renderEngineRMI = (String) cells[rowIndex][2];
        String status = (String) cells[rowIndex][4];
        // Only the exact text "Enabled" asks for disable (0). Any other status, including "-"
        // padding, asks for enable (1).
        if (status.equals("Enabled")) {
            engineState = 0;
        } else {
            engineState = 1;
        }
        pw.println("<?xml version='1.0' encoding='UTF-8'?>");
        pw.println("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        pw.println("<SOAP-ENV:Body>");
        pw.println("<m:setEngineState xmlns:m=\"urn:RenderBroker\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
        // The RMI name is copied into the envelope verbatim.
        pw.println("<renderEngineRMI xsi:type=\"xsd:string\">" + renderEngineRMI + "</renderEngineRMI>");
        pw.println("<newState xsi:type=\"xsd:int\">" + engineState + "</newState>");
        pw.println("</m:setEngineState>");
        pw.println("</SOAP-ENV:Body>");
        pw.println("</SOAP-ENV:Envelope>");
        pw.flush();
        pw.close();
        // The reply is ignored; the caller fetches the engine list again to show the new state.
        AdminTool.sendSOAPRequest(baos);
    }

    /**
     * The Contructor for EngineTableModel. Set up for the table model
     * for a UI.
     */
    public EngineTableModel() {
        // Construction blocks on a getEngines request, and the model starts in the error state if
        // the broker is unreachable.
        updateEngines();
    }
}
