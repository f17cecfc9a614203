package com.melsanor.docrender.admintool;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the jobs tab. It shows either pending or processed jobs, depending on the last
 * getJobs call. A null columnNames is the error state, shown as one 1x1 message cell.
 */
public class JobsTableModel extends AbstractTableModel {

    private String[] columnNames;
    private Object[][] cells;
    /**
     * Set before the request is sent, so it reflects the requested view even when the request
     * fails.
     */
    private boolean arePendingJobs;

    /**
     * Returns the number of rows in the model. A JTable uses this method to 
     * determine how many rows it should display.  This method should be quick,
     * as it is called frequently during rendering.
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
     */
    public int getColumnCount() {
        if (columnNames == null) {
            return 1;
        } else {
            return columnNames.length;
        }
    }

    /**
     * Returns the name of the column at columnIndex. This is used to 
     * initialize the table's column header name. Note: this name does not 
     * need to be unique; two columns in a table can have the same name. 
     * 
     */
    public String getColumnName(int columnIndex) {
        if (columnNames == null) {
            return "Error:";
        }
        return columnNames[columnIndex];
    }

    /**
     * Returns the value for the cell at columnIndex and rowIndex.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnNames == null) {
            return "Couldn't get information from Render Broker";
        }
        return cells[rowIndex][columnIndex];
    }

    /**
     * Are we currently viewing pending jobs?
     */
    public boolean arePendingJobs() {
        return arePendingJobs;
    }

    /**
     * Is the row represented by rowIndex a row that holds a job id 
     * to work on?
     * @param rowIndex the row under consideration
     * @return true or false
     */
    public boolean isJobIdRow(int rowIndex) {
        String label;
        // Column 0 labels each row, and only rows whose label starts with "Job id" carry a
        // removable job. Null labels, and the error state's message row, are non-job rows.
        if (columnNames == null || (label = (String) cells[rowIndex][0]) == null) {
            return false;
        } else if (label.startsWith("Job id")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Populates the table with information from the server when a particular
     * button is pushed.
     */
    public void getJobs(int processed) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);

        // Only 0 means pending; any other value is sent as-is and treated locally as the processed
        // view.
        if (processed == 0) {
            arePendingJobs = true;
        } else {
            arePendingJobs = false;
        }
        pw.println("<?xml version='1.0' encoding='UTF-8'?>");
        pw.println("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        pw.println("<SOAP-ENV:Body>");
        pw.println("<m:getJobs xmlns:m=\"urn:RenderBroker\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
        pw.println("<processed xsi:type=\"xsd:int\">" + processed + "</processed>");
        pw.println("</m:getJobs>");
        pw.println("</SOAP-ENV:Body>");
        pw.println("</SOAP-ENV:Envelope>");
        pw.flush();
        pw.close();
        Vector response = AdminTool.sendSOAPRequest(baos);
        if (response == null) {
            // cells keeps its previous contents on failure; the null columnNames hides them.
            columnNames = null;
        } else {
            this.columnNames = (String[]) response.elementAt(0);
            this.cells = (Object[][]) response.elementAt(1);
        }
        // The table takes the new columns and rows, and drops its selection.
        fireTableStructureChanged();
    }

    /**
     * Removes a job from the pending jobs.
     */
    public void removeJob(int rowIndex) {
        String id;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);

        // Column 1 of a "Job id" row holds the id. Its text is sent unchanged as the xsd:int
        // jobId.
        id = (String) cells[rowIndex][1];
        pw.println("<?xml version='1.0' encoding='UTF-8'?>");
        pw.println("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        pw.println("<SOAP-ENV:Body>");
        pw.println("<m:removeJob xmlns:m=\"urn:RenderBroker\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
        pw.println("<jobId xsi:type=\"xsd:int\">" + id + "</jobId>");
        pw.println("</m:removeJob>");
        pw.println("</SOAP-ENV:Body>");
        pw.println("</SOAP-ENV:Envelope>");
        pw.flush();
        pw.close();
        // The reply is ignored and the table is not reloaded, so the job stays listed until a Show
        // button is pressed.
        AdminTool.sendSOAPRequest(baos);
    }

    /**
     * Default constructor: sets up for the UI.
     */
    public JobsTableModel() {
        // A new model always starts on the pending-jobs view.
        getJobs(0);
    }
}
