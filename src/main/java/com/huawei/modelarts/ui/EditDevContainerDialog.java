/*
 * A modal dialog that picks one notebook, takes its private key file and remote path, tests SSH
 * and writes the notebook's configuration. init fills a read-only, single-selection table from
 * DevConatinerService and records the name-to-id pairs in idMap. The selection listener then loads
 * any configuration XMLUtil has saved under the selected name. Test and OK both go through
 * getCheckedSSH, which fetches the notebook's SSH details again by id. OK also overwrites the
 * static DevConatinerService.pathMappings, which later dialogs use as their default remote path.
 */
package com.huawei.modelarts.ui;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.ssh.model.DevContainer;
import com.huawei.modelarts.instance.ssh.model.DevContainerSSH;
import com.huawei.modelarts.service.DevConatinerService;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.util.SSHUtil;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;

/**
 * Lists the account's notebooks that have an SSH key pair, takes the private key file and the
 * remote path, tests the SSH connection and, on OK, writes the chosen notebook's SSH, SFTP,
 * interpreter and deployment configuration.
 */
public class EditDevContainerDialog extends JDialog {
    /**
     * Column 0 holds the name, which getSelectedName reads back and idMap is keyed by.
     */
    private static final String[] COLUMNS = {"Name", "Status", "Flavor", "Key Pair"};
    /**
     * Taken from the triggering action; it scopes the saved configurations, is passed to the file
     * chooser, and its base path locates the .idea folder on OK.
     */
    private final Project project;
    /**
     * Notebook name to id, for the rows of the table.
     */
    private final Map<String, String> idMap = new TreeMap<>();
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JButton testButton;
    private JTable devContainerTable;
    private TextFieldWithBrowseButton keyFileTextField;
    private JTextField remotePathTextField;

    public EditDevContainerDialog(AnActionEvent event) {
        // Assigned before anything else, because the browse listener and showSavedConfig both use
        // it.
        this.project = event.getProject();
        $$$setupUI$$$();
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);
        init();
        // The chooser accepts a single file, whose path the SSH test and the configuration both
        // read after trimming.
        keyFileTextField.addBrowseFolderListener("Private Key File", "Select the private key of the notebook's key pair.",
                project, FileChooserDescriptorFactory.createSingleFileDescriptor());
        devContainerTable.getSelectionModel().addListSelectionListener(e -> {
            // Skips the intermediate events of a mouse drag and reloads only once the selection
            // settles.
            if (!e.getValueIsAdjusting()) {
                showSavedConfig();
            }
        });
        // The first row is selected by init(), before the listener exists, so it is shown here.
        showSavedConfig();
        testButton.addActionListener(e -> onTest());
        buttonOK.addActionListener(e -> onOK());
        buttonCancel.addActionListener(e -> onCancel());

        // call onCancel() when cross is clicked
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

        // call onCancel() on ESCAPE
        contentPane.registerKeyboardAction(e -> onCancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Fills the table, sorted by name, with the notebooks that have a key pair: under the gateway
     * as the notebooks' SSH details give it, otherwise as the notebook list gives it.
     */
    private void init() {
        // The list is fetched once, and both branches build their maps from it.
        List<DevContainer> devContainerList = DevConatinerService.getDevContainerList();
        Map<String, Object[]> rows = new TreeMap<>();
        // In both branches rows are keyed by name in a TreeMap, so they come out alphabetically
        // and a name seen twice keeps only its last row and id.
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            for (DevContainerSSH ssh : DevConatinerService.getDevContainerSSHMap(devContainerList).values()) {
                idMap.put(ssh.getName(), ssh.getId());
                rows.put(ssh.getName(), new Object[] {ssh.getName(), ssh.getStatus(), ssh.getFlavor(), ssh.getKeypairName()});
            }
        } else {
            for (DevContainer devContainer : DevConatinerService.getDevContainerMap(devContainerList).values()) {
                idMap.put(devContainer.getName(), devContainer.getId());
                rows.put(devContainer.getName(), new Object[] {devContainer.getName(), devContainer.getStatus(),
                        devContainer.getFlavor(), devContainer.getKeypairName()});
            }
        }
        // The cast holds because setupUI builds the table on a DefaultTableModel.
        DefaultTableModel model = (DefaultTableModel) devContainerTable.getModel();
        rows.values().forEach(model::addRow);
        // Seeds the remote path with the shared default; showSavedConfig replaces it with a saved
        // path when there is one.
        remotePathTextField.setText(DevConatinerService.pathMappings);
        // With no notebooks nothing is selected, so Test and OK stop at the "Please select a
        // notebook." error.
        if (model.getRowCount() > 0) {
            devContainerTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Shows the key file and remote path saved for the selected notebook, if it was configured
     * before.
     */
    private void showSavedConfig() {
        // With nothing selected the fields are left as they are.
        String name = getSelectedName();
        if (name == null) {
            return;
        }
        Map<String, String> saved = XMLUtil.getPathMappingsAndKeyPair(name, project);
        // The key file is replaced only when one was saved, so a path typed while another row was
        // selected stays in the field; the remote path instead falls back to the shared default.
        if (StringUtils.isNotEmpty(saved.get(XMLUtil.KEY_PAIR))) {
            keyFileTextField.setText(saved.get(XMLUtil.KEY_PAIR));
        }
        remotePathTextField.setText(StringUtils.defaultIfEmpty(saved.get(XMLUtil.PATHS), DevConatinerService.pathMappings));
    }

    private String getSelectedName() {
        int row = devContainerTable.getSelectedRow();
        // getSelectedRow is -1 without a selection; no row sorter is installed, so the view row is
        // also the model row.
        return row < 0 ? null : (String) devContainerTable.getValueAt(row, 0);
    }

    /**
     * Checks the selection and the key file and fetches the selected notebook's current SSH
     * details; shows an error and returns null when any of them is missing.
     */
    private DevContainerSSH getCheckedSSH() {
        String name = getSelectedName();
        if (name == null) {
            GeneralService.showErrorDialog("Please select a notebook.");
            return null;
        }
        // isBlank also rejects a path of only spaces; callers trim the path before using it.
        if (StringUtils.isBlank(keyFileTextField.getText())) {
            GeneralService.showErrorDialog("Please select the private key file.");
            return null;
        }
        // idMap and the table rows are filled together under the same names, so every listed name
        // has an id here.
        DevContainerSSH ssh = DevConatinerService.getDevContainerSSH(idMap.get(name));
        // A null access URL is taken to mean the notebook is not running, and both Test and OK
        // stop here.
        if (ssh.getAccessUrl() == null) {
            GeneralService.showErrorDialog("The SSH address of " + name + " is not available, please start it first.");
            return null;
        }
        return ssh;
    }

    private void onTest() {
        DevContainerSSH ssh = getCheckedSSH();
        if (ssh == null) {
            return;
        }
        Map<Boolean, String> resultMap = SSHUtil.testConnect(ssh, keyFileTextField.getText().trim());
        // A result holding the key false counts as failure and its value is shown; any other
        // result is reported as success.
        if (resultMap.containsKey(false)) {
            GeneralService.showTestConnectErrorDialog(resultMap.get(false));
        } else {
            GeneralService.showTestConnectOKDialog("Connect Success!");
        }
    }

    private void onOK() {
        DevContainerSSH ssh = getCheckedSSH();
        if (ssh == null) {
            return;
        }
        // Checked after getCheckedSSH, so the notebook and key file errors are reported first.
        if (StringUtils.isBlank(remotePathTextField.getText())) {
            GeneralService.showErrorDialog("Remote path can not be empty.");
            return;
        }
        // Set before configuring and kept even when configuring fails, so later dialogs offer this
        // path by default.
        DevConatinerService.pathMappings = remotePathTextField.getText().trim();
        // Existing entries are only partly updated, so the notebook's old ones are removed first
        // and written again with its current address.
        XMLUtil.deleteConfigs(ssh.getName(), project);
        // Files go under the project's .idea folder; on failure the dialog stays open for another
        // try, though deleteConfigs has already removed the notebook's previous entries.
        if (DevConatinerService.configDevContainer(ssh, keyFileTextField.getText().trim(), project.getBasePath() + "/.idea")) {
            dispose();
        } else {
            GeneralService.showErrorDialog("Failed to configure " + ssh.getName() + ".");
        }
    }

    private void onCancel() {
        dispose();
    }

    /**
     * Builds the form: the notebook table, the key file and remote path rows, then Test
     * Connection at the left and OK and Cancel at the right.
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Four rows: the table, the key file, the remote path and the button bar.
        contentPane.setLayout(new GridLayoutManager(4, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        // Cells are read-only, so the name in column 0 always matches its idMap key.
        devContainerTable = new JTable(new DefaultTableModel(COLUMNS, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Single selection gives getSelectedRow exactly one row to return.
        devContainerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        contentPane.add(new JScrollPane(devContainerTable), new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        keyFileTextField = new TextFieldWithBrowseButton();
        remotePathTextField = new JTextField();
        String[] labels = {"Private Key File:", "Remote Path:"};
        JComponent[] fields = {keyFileTextField, remotePathTextField};
        for (int i = 0; i < labels.length; i++) {
            contentPane.add(new JLabel(labels[i]), new GridConstraints(i + 1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));
            contentPane.add(fields[i], new GridConstraints(i + 1, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        }
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel1, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        testButton = new JButton("Test Connection");
        buttonOK = new JButton("OK");
        buttonCancel = new JButton("Cancel");
        panel1.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        // The null leaves column 1 to the growing spacer, which pushes Test Connection to the left
        // and OK and Cancel to the right.
        JButton[] buttons = {testButton, null, buttonOK, buttonCancel};
        for (int col = 0; col < buttons.length; col++) {
            if (buttons[col] != null) {
                panel1.add(buttons[col], new GridConstraints(0, col, 1, 1, GridConstraints.ANCHOR_CENTER,
                        GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            }
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
