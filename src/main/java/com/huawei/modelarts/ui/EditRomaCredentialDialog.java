/*
 * A modal form for the gateway credential's App ID, App Token, W3 account and region, built with
 * the layout and region list of EditCredentialDialog. Values are read from, and written back into,
 * the one credential object from SingleInstance, after which asyncLogin is started and the dialog
 * closes. There is no project box here, so OK leaves the stored project name unchanged.
 */
package com.huawei.modelarts.ui;

import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.GeneralService;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.commons.lang.StringUtils;

/**
 * Edits the App ID, App Token, W3 account and region of the shared gateway credential. OK stores
 * them on the shared credential and starts the background login, as the standard dialog does.
 */
public class EditRomaCredentialDialog extends JDialog {
    private final Credential credential = SingleInstance.getInstance().getCredential();
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JTextField appIdTextField;
    private JPasswordField appTokenPasswordField;
    private JTextField w3AccountTextField;
    private JComboBox<String> regionComboBox;

    public EditRomaCredentialDialog() {
        // Creates the components that init() and the listeners below need, so it runs first.
        $$$setupUI$$$();
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);
        init();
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
     * Shows the stored values; the regions offered are the enabled ones of the
     * active region set, which for a gateway credential is the gateway's.
     */
    private void init() {
        appIdTextField.setText(StringUtils.defaultString(credential.getAppId()));
        appTokenPasswordField.setText(StringUtils.defaultString(credential.getAppToken()));
        w3AccountTextField.setText(StringUtils.defaultString(credential.getW3Account()));
        // Lists the enabled regions by name with the stored one selected; an unknown or unset id
        // leaves the first name selected.
        EditCredentialDialog.fillRegions(regionComboBox, credential.getRegion());
    }

    private void onOK() {
        String appId = appIdTextField.getText().trim();
        // The token is trimmed like the other fields, so leading and trailing spaces never reach
        // the credential.
        String appToken = new String(appTokenPasswordField.getPassword()).trim();
        String w3Account = w3AccountTextField.getText().trim();
        String regionName = (String) regionComboBox.getSelectedItem();
        // All four must be non-empty after trimming; a field holding only spaces is rejected.
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appToken) || StringUtils.isEmpty(w3Account)
                || StringUtils.isEmpty(regionName)) {
            GeneralService.showErrorDialog("App ID, App Token, W3 Account and Region can not be empty.");
            return;
        }
        // Only a change of App ID counts as a new user; changing only the token, account or region
        // passes false.
        boolean userChanged = !StringUtils.equals(appId, credential.getAppId());
        credential.setAppId(appId);
        credential.setAppToken(appToken);
        credential.setW3Account(w3Account);
        // The credential keeps the region id, looked up from the displayed name.
        credential.setRegion(CredentialService.getRegionIdByName(regionName));
        // Called only after all four fields are stored, so the login uses the new values; the
        // dialog then closes without waiting for the result.
        CredentialService.asyncLogin(credential, true, userChanged);
        dispose();
    }

    private void onCancel() {
        dispose();
    }

    private void $$$setupUI$$$() {
        appIdTextField = new JTextField();
        appTokenPasswordField = new JPasswordField();
        w3AccountTextField = new JTextField();
        regionComboBox = new JComboBox<>();
        buttonOK = new JButton("OK");
        buttonCancel = new JButton("Cancel");
        // The labels and fields must match in count and order, since the form builder pairs them
        // by index; four of each give six grid rows.
        contentPane = EditCredentialDialog.createFormPane(
                new String[] {"App ID:", "App Token:", "W3 Account:", "Region:"},
                new JComponent[] {appIdTextField, appTokenPasswordField, w3AccountTextField, regionComboBox},
                buttonOK, buttonCancel);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
