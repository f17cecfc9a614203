package com.melsanor.docrender.admintool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The AdminToolUI class is the main user interface for the AdminTool.
 */
public class AdminToolUI extends JPanel {

    /**
     * Assigned only by setRbURL and rbLocationAction. The button actions dereference these models,
     * so setRbURL must be called before the panel is used, as both entry points in AdminTool do.
     */
    private EngineTableModel myEngineTableModel;
    private JobsTableModel myJobsTableModel;
    private String rbUrl;

    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable jTable1;
    private JTable jTable2;
    private JButton enableEngineButton;
    private JButton showEngineListButton;
    private JLabel jLabel1;
    private JButton removeJobButton;
    private JTabbedPane jTabbedPane1;
    private JButton showPendingButton;
    private JButton showProcessedButton;
    private JTextField m_rbLocation;

    /**
     * The constructor sends no requests. The tables show placeholder models until setRbURL
     * installs the real ones.
     */
    public AdminToolUI() {

        // Set up the GUI widgets etc.
        initComponents();

        // Disable the "enable engine" button until an engine is selected.
        enableEngineButton.setEnabled(false);

        // Allow only a single line to be selected.
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Attach a listener to the selection model so we can determine
        // whether or not an engine has been selected, and deal with it.
        ListSelectionModel lsm = jTable1.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                ListSelectionModel lsm = (ListSelectionModel) evt.getSource();
                // Toggle whether or not the "enable engine" button
                // is enabled based on a selected engine.
                if (lsm.isSelectionEmpty()) {
                    enableEngineButton.setEnabled(false);
                } else {
                    enableEngineButton.setEnabled(true);
                }
            }
        });

        // Listener for setting the RenderBroker location in the UI and
        // reloading the tables from it.
        m_rbLocation.addActionListener(new rbLocationAction());

        // Attach a listener to the "enable engine" button.
        enableEngineButton.addActionListener(new enableEngineAction());

        // Attach a listener to the "show engine list" button
        showEngineListButton.addActionListener(new showEngineListAction());

        // Disable the "remove job" button until a job is selected.
        removeJobButton.setEnabled(false);

        // Allow only a single line to be selected.
        jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Attach a listener to the selection model so we can determine
        // whether or not a job has been selected, and deal with it.
        ListSelectionModel jlsm = jTable2.getSelectionModel();
        jlsm.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                ListSelectionModel lsm = (ListSelectionModel) evt.getSource();
                // Toggle whether or not the "remove job" button
                // is enabled based on a selected job.
                if (lsm.isSelectionEmpty()) {
                    removeJobButton.setEnabled(false);
                } else {
                    // Remove is allowed only while pending jobs are shown and the selected row is
                    // a "Job id" row. The jobs listing mixes id rows with other information rows.
                    if (myJobsTableModel.arePendingJobs()) {
                        if (myJobsTableModel.isJobIdRow(jTable2.getSelectedRow())) {
                            removeJobButton.setEnabled(true);
                        } else {
                            removeJobButton.setEnabled(false);
                        }
                    } else {
                        removeJobButton.setEnabled(false);
                    }
                }
            }
        });

        // Attach a listener to the "remove job" button.
        removeJobButton.addActionListener(new removeJobAction());

        // Attach a listener to the "show pending jobs" button
        showPendingButton.addActionListener(new showPendingAction());

        // Attach a listener to the "show processed jobs" button
        showProcessedButton.addActionListener(new showProcessedAction());

    }

    /**
     * This only updates the text field. The new models query AdminTool's static URL, so the caller
     * must store the URL there first. Building each model sends a blocking request on the calling
     * thread: getEngines, then pending jobs.
     */
    public void setRbURL(String newRbUrl) {
        m_rbLocation.setText(newRbUrl);
        jTable1.setModel(myEngineTableModel = new EngineTableModel());
        jTable2.setModel(myJobsTableModel = new JobsTableModel());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jPanel3 = new JPanel();
        enableEngineButton = new JButton();
        showEngineListButton = new JButton();
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTable2 = new JTable();
        jPanel4 = new JPanel();
        removeJobButton = new JButton();
        showPendingButton = new JButton();
        showProcessedButton = new JButton();
        jPanel5 = new JPanel();
        m_rbLocation = new JTextField();
        jLabel1 = new JLabel();

        setLayout(new BorderLayout());

        jTabbedPane1.setToolTipText("NULL");
        jTabbedPane1.setName("Render Engines");
        jPanel1.setLayout(new BorderLayout());

        jScrollPane1.setPreferredSize(new Dimension(452, 300));
        // Placeholder 4x4 model, replaced by setRbURL.
        jTable1.setModel(new DefaultTableModel(
            new Object[][]{
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String[]{
                "Title 1", "Title 2", "Title 3", "Title 4"
            }));
        jScrollPane1.setViewportView(jTable1);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        jPanel3.setLayout(new BorderLayout());

        enableEngineButton.setText("Enable/Disable Render Engine");
        jPanel3.add(enableEngineButton, BorderLayout.WEST);

        showEngineListButton.setText("Show Render Engine List");
        jPanel3.add(showEngineListButton, BorderLayout.EAST);

        jPanel1.add(jPanel3, BorderLayout.SOUTH);

        jTabbedPane1.addTab("Render Engines", jPanel1);

        jPanel2.setLayout(new BorderLayout());

        jScrollPane2.setPreferredSize(new Dimension(452, 300));
        jTable2.setModel(new DefaultTableModel(
            new Object[][]{
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String[]{
                "Title 1", "Title 2", "Title 3", "Title 4"
            }));
        jScrollPane2.setViewportView(jTable2);

        jPanel2.add(jScrollPane2, BorderLayout.CENTER);

        jPanel4.setLayout(new GridBagLayout());

        removeJobButton.setText("Remove Job");
        jPanel4.add(removeJobButton, new GridBagConstraints());

        showPendingButton.setText("Show Pending Jobs");
        jPanel4.add(showPendingButton, new GridBagConstraints());

        showProcessedButton.setText("Show Processed Jobs");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel4.add(showProcessedButton, gridBagConstraints);

        jPanel2.add(jPanel4, BorderLayout.SOUTH);

        jTabbedPane1.addTab("Jobs", jPanel2);

        add(jTabbedPane1, BorderLayout.CENTER);

        jTabbedPane1.getAccessibleContext().setAccessibleName("Render Engines");
        jTabbedPane1.getAccessibleContext().setAccessibleDescription("Render Engines");
        jPanel5.setLayout(new BorderLayout());

        jPanel5.add(m_rbLocation, BorderLayout.CENTER);

        jLabel1.setText("  Render Broker Location:  ");
        jPanel5.add(jLabel1, BorderLayout.WEST);

        add(jPanel5, BorderLayout.NORTH);
    }

    /**
     * Action for the enable/disable engine button.
     */
    private class enableEngineAction implements ActionListener {

        public void actionPerformed(ActionEvent evt) {

            // Get the row that is selected about to be enabled or disabled
            int selectedRow = jTable1.getSelectedRow();
            if (selectedRow == -1) {
                // Nothing selected.
                return;
            }
            // After toggling, the list is fetched again so the status column reflects what the
            // broker now reports rather than a local guess.
            myEngineTableModel.toggleEngineState(selectedRow);
            // Update the list of engines.
            myEngineTableModel.updateEngines();
            jTable1.repaint();
        }
    }

    /**
     * Action for the show engine list button.
     */
    private class showEngineListAction implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            myEngineTableModel.updateEngines();
            jTable1.revalidate();
            jTable1.repaint();

        }
    }

    /**
     * Action for the remove job button.
     */
    private class removeJobAction implements ActionListener {

        public void actionPerformed(ActionEvent evt) {

            // Get the row that is selected
            int selectedRow = jTable2.getSelectedRow();
            if (selectedRow == -1) {
                // Nothing selected.
                return;
            }
            // Perform the action.
            myJobsTableModel.removeJob(selectedRow);
            // The row stays in the table until the job list is fetched again, because removeJob
            // does not reload it.
            jTable2.revalidate();
            jTable2.repaint();
        }
    }

    /**
     * Action for the show pending jobs button.
     */
    private class showPendingAction implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            // 0 requests pending jobs and 1 requests processed jobs. This also sets which view the
            // remove-button rule checks.
            myJobsTableModel.getJobs(0);
            jTable2.revalidate();
            jTable2.repaint();
        }
    }

    /**
     * Action for the show processed jobs button.
     */
    private class showProcessedAction implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            myJobsTableModel.getJobs(1);
            jTable2.revalidate();
            jTable2.repaint();
        }
    }

    /**
     * Action for the RenderBroker location text field.
     */
    private class rbLocationAction implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            // The static URL must be updated before the models are rebuilt, because their
            // constructors send requests to it immediately. The text is not checked; a malformed
            // URL leaves both tables in their error state.
            AdminTool.resetBrokerURL(m_rbLocation.getText());
            jTable1.setModel(myEngineTableModel = new EngineTableModel());
            jTable2.setModel(myJobsTableModel = new JobsTableModel());
        }
    }
}
