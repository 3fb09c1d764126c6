/*
 * A modal form for the access key, secret key, region and project of the credential held by
 * SingleInstance. The constructor builds the widgets, fills them from the stored credential, then
 * wires OK, Cancel, the close box and Escape. A listener on the region box rebuilds the project
 * box whenever the region changes. OK validates the four inputs, writes them into the shared
 * credential object and hands it to CredentialService.asyncLogin before closing. The static region
 * filler and form builder are reused by the gateway credential dialog, which shares this layout.
 */
package com.huawei.modelarts.ui;

import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.Project;
import com.huawei.modelarts.instance.Region;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.GeneralService;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Edits the AK, SK, region and project name of the shared credential. OK stores them on the
 * shared credential and starts the background login, whose result drives the notification, the
 * credential action's icon, the explorer and the cached resources.
 */
public class EditCredentialDialog extends JDialog {
    /**
     * Read once at construction; OK writes the new values into this same object rather than into a
     * new one.
     */
    private final Credential credential = SingleInstance.getInstance().getCredential();
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JTextField akTextField;
    private JPasswordField skPasswordField;
    private JComboBox<String> regionComboBox;
    private JComboBox<String> projectComboBox;

    public EditCredentialDialog() {
        // Must run first, since it creates every component that the rest of the constructor and
        // init() touch; without it those fields are still null.
        $$$setupUI$$$();
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);
        // Runs before the region listener below is added, so the items added while filling the
        // regions trigger no fillProjects; init calls fillProjects once itself.
        init();
        buttonOK.addActionListener(e -> onOK());
        buttonCancel.addActionListener(e -> onCancel());
        // Each region change rebuilds the project list from scratch, so switching regions back and
        // forth does not pile up projects.
        regionComboBox.addActionListener(e -> fillProjects());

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
     * Shows the stored values; the regions offered are the enabled ones of the active
     * region set, by name.
     */
    private void init() {
        // defaultString shows an unset key as an empty field.
        akTextField.setText(StringUtils.defaultString(credential.getAk()));
        skPasswordField.setText(StringUtils.defaultString(credential.getSk()));
        // The region must be selected before fillProjects reads that selection, so the project
        // list belongs to the stored region.
        fillRegions(regionComboBox, credential.getRegion());
        fillProjects();
        // The saved project is selected only when one is set; the combo box is not editable, so a
        // name missing from the list leaves the first project selected.
        if (StringUtils.isNotEmpty(credential.getProjectName())) {
            projectComboBox.setSelectedItem(credential.getProjectName());
        }
    }

    /**
     * Lists the names of the enabled regions of the active region set, the given region selected;
     * the gateway credential dialog uses it too.
     */
    static void fillRegions(JComboBox<String> regionComboBox, String regionId) {
        // Only enabled regions are offered, so a stored region that is disabled cannot be selected
        // here.
        List<String> regionNames = new ArrayList<>();
        for (Region region : CredentialService.getAllRegion()) {
            if (region.isEnabled()) {
                regionNames.add(region.getRegionName());
            }
        }
        // Names appear alphabetically rather than in the region set's order, e.g. B and A are
        // listed as A, B.
        Collections.sort(regionNames);
        regionNames.forEach(regionComboBox::addItem);
        // The stored id is mapped back to its display name; a null result leaves the first listed
        // region selected, because addItem on an empty box selects its first item.
        String regionName = CredentialService.getRegionNameById(regionId);
        if (regionName != null) {
            regionComboBox.setSelectedItem(regionName);
        }
    }

    /**
     * Lists the projects the settings page gives the selected region; without any, the project is
     * the region id.
     */
    private void fillProjects() {
        // Cleared first because this runs on every region change.
        projectComboBox.removeAllItems();
        Region region = CredentialService.getRegionByName((String) regionComboBox.getSelectedItem());
        // With no region found for the selection, the project box stays empty and onOK then
        // refuses to proceed.
        if (region == null) {
            return;
        }
        // A region without configured projects offers its region id as the only project, so OK
        // still has a non-empty project to store.
        if (CollectionUtils.isEmpty(region.getProjects())) {
            projectComboBox.addItem(region.getRegionId());
            return;
        }
        List<String> projectNames = new ArrayList<>();
        for (Project project : region.getProjects()) {
            projectNames.add(project.getProjectName());
        }
        Collections.sort(projectNames);
        projectNames.forEach(projectComboBox::addItem);
    }

    private void onOK() {
        String ak = akTextField.getText().trim();
        String sk = new String(skPasswordField.getPassword()).trim();
        String regionName = (String) regionComboBox.getSelectedItem();
        String projectName = (String) projectComboBox.getSelectedItem();
        // Checked after trimming, so a whitespace-only AK or SK is rejected as empty.
        if (StringUtils.isEmpty(ak) || StringUtils.isEmpty(sk) || StringUtils.isEmpty(regionName)
                || StringUtils.isEmpty(projectName)) {
            GeneralService.showErrorDialog("Access Key ID, Secret Access Key, Region and Project can not be empty.");
            return;
        }
        // Cached resources are kept per region, so only another user makes them stale.
        boolean userChanged = !StringUtils.equals(ak, credential.getAk());
        // The credential is overwritten before the login call so that asyncLogin works with the
        // new values.
        credential.setAk(ak);
        credential.setSk(sk);
        // The credential keeps the region id, looked up from the displayed name.
        credential.setRegion(CredentialService.getRegionIdByName(regionName));
        credential.setProjectName(projectName);
        // userChanged is true only when the trimmed AK differs from the stored one; editing only
        // the SK, region or project passes false.
        CredentialService.asyncLogin(credential, true, userChanged);
        // The dialog closes at once, without waiting for the login result.
        dispose();
    }

    private void onCancel() {
        dispose();
    }

    private void $$$setupUI$$$() {
        akTextField = new JTextField();
        skPasswordField = new JPasswordField();
        regionComboBox = new JComboBox<>();
        projectComboBox = new JComboBox<>();
        buttonOK = new JButton("OK");
        buttonCancel = new JButton("Cancel");
        // The label and field arrays must be the same length and in matching order, since
        // createFormPane pairs them by index.
        contentPane = createFormPane(new String[] {"Access Key ID:", "Secret Access Key:", "Region:", "Project:"},
                new JComponent[] {akTextField, skPasswordField, regionComboBox, projectComboBox}, buttonOK, buttonCancel);
    }

    /**
     * Builds a credential form: one labelled input a row, a vertical spacer, then the OK and
     * Cancel buttons at the right.
     */
    static JPanel createFormPane(String[] labels, JComponent[] fields, JButton buttonOK, JButton buttonCancel) {
        JPanel pane = new JPanel();
        // One row per label, plus one for the spacer and one for the button bar; with four labels
        // that is six rows in two columns.
        pane.setLayout(new GridLayoutManager(labels.length + 2, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        for (int row = 0; row < labels.length; row++) {
            pane.add(new JLabel(labels[row]), new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));
            // fields is indexed by the label row, so a shorter fields array throws
            // ArrayIndexOutOfBoundsException; each field grows horizontally from a preferred width
            // of 150.
            pane.add(fields[row], new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        }
        // The spacer fills the row after the last field across both columns and takes up extra
        // height.
        pane.add(new Spacer(), new GridConstraints(labels.length, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pane.add(panel1, new GridConstraints(labels.length + 1, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // A growing spacer in column 0 pushes the buttons right; OK then takes column 1 and Cancel
        // column 2.
        panel1.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        JButton[] buttons = {buttonOK, buttonCancel};
        for (int col = 1; col <= buttons.length; col++) {
            panel1.add(buttons[col - 1], new GridConstraints(0, col, 1, 1, GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        }
        return pane;
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
