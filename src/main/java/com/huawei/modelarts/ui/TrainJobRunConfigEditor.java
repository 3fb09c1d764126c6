package com.huawei.modelarts.ui;

import com.huawei.modelarts.config.TrainingJobRunConfiguration;
import com.huawei.modelarts.instance.ssh.RemoteInfo;
import com.huawei.modelarts.instance.ssh.SSHConfigs;
import com.huawei.modelarts.instance.train.TrainingJobRunConfig;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.util.SSHUtil;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class TrainJobRunConfigEditor extends SettingsEditor<TrainingJobRunConfiguration> {
    private JPanel rootPanel;
    private JComboBox sshListJComboBox;
    private JSpinner instanceCountSpinner;
    private JCheckBox imageSaveCheckBox;
    private JPanel imageSaveJPanel;
    private JTextField nameSpaceField;
    private JTextField nameField;
    private JTextField labelField;
    private JCheckBox advancedCheckBox;
    private JTextField dataDirField;
    private JTextField dataObsField;
    private JPanel ParamsJPanel;
    private JTextField outputDirField;
    private JTextField outputObsField;
    private JTextField bootFileField;
    private JTextField codeDirField;
    private JTextField codeObsPathField;
    private RawCommandLineEditor paramsField;
    private JButton testConnectionButton;
    private JLabel nameSpaceLabel;
    private JLabel nameLabel;
    private JLabel labelLabel;
    private JLabel dataDirLabel;
    private JLabel dataObsLabel;
    private JLabel outputDirLabel;
    private JLabel outputObsLabel;
    private JComboBox instanceTypeComboBox;
    private JComboBox remoteComboBox;
    private Map<String, SSHConfigs> sshConfigsMap;
    private String sshName;

    private static Logger logger = Logger.getInstance(TrainJobRunConfigEditor.class);
    private Project project;

    public TrainJobRunConfigEditor(Project project) {
        this.project = project;
        $$$setupUI$$$();
        init();
        initListener();

    }

    private void init() {
        initSSHSession();
        initInstance();
        initHide();
        initInputVerifier();
    }

    private void initInstanceCount() {
        SpinnerNumberModel model = (SpinnerNumberModel) this.instanceCountSpinner.getModel();
        model.setMaximum(2);
        model.setMinimum(0);
        model.setValue(0);
    }

    private void initInputVerifier() {
        this.nameSpaceField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                System.out.println(nameSpaceField.getText());
                if ("xxxx".equals(nameSpaceField.getText())) {
                    GeneralService.showErrorDialog("xxxx is not allowed");
                    return false;
                }
                return true;
            }
        });
    }

    private void initInstance() {
        initInstanceCount();
        this.instanceTypeComboBox.addItem("local");
        this.instanceTypeComboBox.addItem("remote");
        this.remoteComboBox.setVisible(false);
    }

    private void initSSHSession() {
        this.sshConfigsMap = XMLUtil.getMaUserSSHConfigsList();
        for (String name : this.sshConfigsMap.keySet()) {
            this.sshListJComboBox.addItem(name);
        }
    }

    /* 启动时隐藏 ImageSave和高级选项 */
    private void initHide() {
        setImageSaveVisible(false);
        setAdvancedVisible(false);
    }

    private void setImageSaveVisible(boolean visible) {
        this.nameSpaceLabel.setVisible(visible);
        this.nameSpaceField.setVisible(visible);
        this.nameLabel.setVisible(visible);
        this.nameField.setVisible(visible);
        this.labelField.setVisible(visible);
        this.labelLabel.setVisible(visible);
    }

    private void setAdvancedVisible(boolean visible) {

        this.dataDirLabel.setVisible(visible);
        this.dataDirField.setVisible(visible);
        this.dataObsLabel.setVisible(visible);
        this.dataObsField.setVisible(visible);
        this.outputDirField.setVisible(visible);
        this.outputDirLabel.setVisible(visible);
        this.outputObsField.setVisible(visible);
        this.outputObsLabel.setVisible(visible);
    }

    private void initListener() {
        initTestConnectListener();
        initSSHListJComboBoxListener();
        initImageSaveListener();
        initAdvancedListener();
        initInstanceTypeListener();
    }

    private void initInstanceTypeListener() {
        this.instanceTypeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if ("local".equals(e.getItem())) {
                    remoteComboBox.setVisible(false);
                } else if ("remote".equals(e.getItem())) {
                    remoteComboBox.setVisible(true);
                }
            }
        });
    }

    private void initInstanceCountListener() {
        this.instanceCountSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            }
        });
    }

    private void initImageSaveListener() {
        this.imageSaveCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setImageSaveVisible(true);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setImageSaveVisible(false);
                }
            }
        });
    }

    private void initAdvancedListener() {
        this.advancedCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setAdvancedVisible(true);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setAdvancedVisible(false);
                }
            }
        });
    }

    private void initTestConnectListener() {
        this.testConnectionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SSHConfigs sshConfigs = sshConfigsMap.get(sshName);
                RemoteInfo remoteInfo = new RemoteInfo();
                remoteInfo.setPort(Integer.parseInt(sshConfigs.getPort()));
                remoteInfo.setHost(sshConfigs.getHost());
                remoteInfo.setUser("ma-user");
                remoteInfo.setIdentity(sshConfigs.getKeyPath());
                Map<Boolean, String> resultMap = SSHUtil.testConnectRemoteInfo(remoteInfo);
                if (resultMap.containsKey(false)) {
                    GeneralService.showTestConnectErrorDialog(resultMap.get(false));
                } else {
                    GeneralService.showTestConnectOKDialog("Connect Success!");
                }
            }
        });
    }

    private void initSSHListJComboBoxListener() {
        this.sshListJComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    sshName = (String) sshListJComboBox.getSelectedItem();
                }
            }
        });
        // The first entry is selected before the listener exists, so it is taken here.
        sshName = (String) sshListJComboBox.getSelectedItem();
    }

    @Override
    protected void resetEditorFrom(@NotNull TrainingJobRunConfiguration trainingJobRunConfiguration) {
        TrainingJobRunConfig trainingJobRunConfig = trainingJobRunConfiguration.getTrainingJobConfigData();
        if (null == trainingJobRunConfig) {
            return;
        }
        sshName = trainingJobRunConfig.getSshName();
        if (sshName != null && sshConfigsMap.containsKey(sshName)) {
            sshListJComboBox.setSelectedItem(sshName);
        } else {
            sshName = (String) sshListJComboBox.getSelectedItem();
        }
        instanceCountSpinner.setValue(trainingJobRunConfig.getInstanceCount()); // Instance Count
        bootFileField.setText(trainingJobRunConfig.getBootFile());// Boot File
        codeDirField.setText(trainingJobRunConfig.getCodeDir());//Code Dir
        codeObsPathField.setText(trainingJobRunConfig.getCodeObsPath());//OBS Path
        dataDirField.setText(trainingJobRunConfig.getDataDir());//Data Dir
        dataObsField.setText(trainingJobRunConfig.getDataObs());
        paramsField.setText(trainingJobRunConfig.getParams());
        outputDirField.setText(trainingJobRunConfig.getOutputDir());
        outputObsField.setText(trainingJobRunConfig.getOutputObs());
        nameSpaceField.setText(trainingJobRunConfig.getNameSpace());
        labelField.setText(trainingJobRunConfig.getLabel());
        instanceTypeComboBox.setSelectedItem(trainingJobRunConfig.getInstanceType());

    }

    @Override
    protected void applyEditorTo(@NotNull TrainingJobRunConfiguration trainingJobRunConfiguration) throws ConfigurationException {


        TrainingJobRunConfig trainingJobRunConfig = trainingJobRunConfiguration.getTrainingJobConfigData();
        if (trainingJobRunConfig == null) {
            trainingJobRunConfig = new TrainingJobRunConfig();
        }
        trainingJobRunConfig.setSshName(sshName);
        trainingJobRunConfig.setSshConfigs(sshConfigsMap.get(sshName));
        trainingJobRunConfig.setInstanceCount((Integer) this.instanceCountSpinner.getValue());
        trainingJobRunConfig.setBootFile(this.bootFileField.getText());// Boot File
        trainingJobRunConfig.setCodeDir(this.codeDirField.getText());//Code Dir
        trainingJobRunConfig.setCodeObsPath(this.codeObsPathField.getText());//OBS Path
        trainingJobRunConfig.setDataDir(this.dataDirField.getText());//Data Dir
        trainingJobRunConfig.setDataObs(this.dataObsField.getText());
        trainingJobRunConfig.setParams(this.paramsField.getText());
        trainingJobRunConfig.setOutputDir(this.outputDirField.getText());
        trainingJobRunConfig.setOutputObs(this.outputObsField.getText());
        trainingJobRunConfig.setNameSpace(this.nameSpaceField.getText());
        trainingJobRunConfig.setLabel(this.labelField.getText());
        trainingJobRunConfig.setInstanceType((String) this.instanceTypeComboBox.getSelectedItem());


        trainingJobRunConfiguration.setTrainingJobConfigData(trainingJobRunConfig);
        System.out.println("why");
        System.out.println(paramsField.getText());
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        return this.rootPanel;
    }


    private void remoteExecute(Session session, String command) throws JSchException {
        List<String> resultLines = new ArrayList<>();
        ChannelExec channel = null;
        try {
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            InputStream input = channel.getInputStream();
            channel.connect(2000);
            try {
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(input));
                String inputLine = null;
                while ((inputLine = inputReader.readLine()) != null) {
                    resultLines.add(inputLine);
                    System.out.println(inputLine);
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        logger.info(e);
                    }
                }
            }
        } catch (IOException e) {
            logger.info(e);
        } finally {
            if (channel != null) {
                try {
                    channel.disconnect();
                } catch (Exception e) {
                    logger.info(e);
                }
            }
        }
    }

    private void execTrain(TrainingJobRunConfig trainingJobConfigData, ConsoleView consoleView) {

        SSHConfigs sshConfigs = sshConfigsMap.get(sshName);

        RemoteInfo remoteInfo = new RemoteInfo();
        remoteInfo.setHost(sshConfigs.getHost());
        remoteInfo.setPort(Integer.parseInt(sshConfigs.getPort()));
        remoteInfo.setIdentity(sshConfigs.getKeyPath());
        remoteInfo.setUser("ma-user");

        String cmd = "";
        try {
            Session session = SSHUtil.getSession(remoteInfo);
            session.connect(3000);
            if (session.isConnected()) {
                remoteExecute(session, cmd + " 2>&1");
            }
            session.disconnect();
        } catch (JSchException e) {
        }

    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        rootPanel = panel1;
        panel1.setLayout(new GridLayoutManager(13, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(8, 3, 5, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("SSH Sessions:");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(136, 17), null));
        final JComboBox comboBox1 = new JComboBox();
        sshListJComboBox = comboBox1;
        panel1.add(comboBox1, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(12, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(136, 14), null));
        final JPanel panel2 = new JPanel();
        imageSaveJPanel = panel2;
        panel2.setLayout(new GridLayoutManager(4, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(8, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Image Save:");
        panel2.add(label2, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JCheckBox checkBox1 = new JCheckBox();
        imageSaveCheckBox = checkBox1;
        checkBox1.setText("");
        panel2.add(checkBox1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JLabel label3 = new JLabel();
        nameSpaceLabel = label3;
        label3.setText("NameSpace:");
        panel2.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        nameLabel = label4;
        label4.setText("Name:");
        panel2.add(label4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField1 = new JTextField();
        nameField = textField1;
        panel2.add(textField1, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JLabel label5 = new JLabel();
        labelLabel = label5;
        label5.setText("Label:");
        panel2.add(label5, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField2 = new JTextField();
        labelField = textField2;
        panel2.add(textField2, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JTextField textField3 = new JTextField();
        nameSpaceField = textField3;
        panel2.add(textField3, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JPanel panel3 = new JPanel();
        ParamsJPanel = panel3;
        panel3.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(9, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Advanced:");
        panel3.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label7 = new JLabel();
        dataDirLabel = label7;
        label7.setText("DataDir:");
        panel3.add(label7, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField4 = new JTextField();
        dataDirField = textField4;
        panel3.add(textField4, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JLabel label8 = new JLabel();
        dataObsLabel = label8;
        label8.setText("DataObs:");
        panel3.add(label8, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField5 = new JTextField();
        dataObsField = textField5;
        panel3.add(textField5, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JLabel label9 = new JLabel();
        outputDirLabel = label9;
        label9.setText("OutputDir:");
        panel3.add(label9, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField6 = new JTextField();
        outputDirField = textField6;
        panel3.add(textField6, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JTextField textField7 = new JTextField();
        outputObsField = textField7;
        panel3.add(textField7, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JLabel label10 = new JLabel();
        outputObsLabel = label10;
        label10.setText("OutPutObs:");
        panel3.add(label10, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JCheckBox checkBox2 = new JCheckBox();
        advancedCheckBox = checkBox2;
        checkBox2.setText("");
        panel3.add(checkBox2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JLabel label11 = new JLabel();
        label11.setText("BootFile:");
        panel1.add(label11, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(136, 17), null));
        final JLabel label12 = new JLabel();
        label12.setText("CodeDir:");
        panel1.add(label12, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(136, 17), null));
        final JLabel label13 = new JLabel();
        label13.setText("CodeObsPath:");
        panel1.add(label13, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(136, 17), null));
        final JTextField textField8 = new JTextField();
        codeObsPathField = textField8;
        panel1.add(textField8, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final RawCommandLineEditor rawCommandLineEditor1 = new RawCommandLineEditor();
        paramsField = rawCommandLineEditor1;
        rawCommandLineEditor1.setDialogCaption("ttttt");
        rawCommandLineEditor1.setText("");
        panel1.add(rawCommandLineEditor1, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JLabel label14 = new JLabel();
        label14.setText("Params:");
        panel1.add(label14, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(136, 17), null));
        final JButton button1 = new JButton();
        testConnectionButton = button1;
        button1.setText("Test Connection");
        panel1.add(button1, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSpinner spinner1 = new JSpinner();
        instanceCountSpinner = spinner1;
        panel1.add(spinner1, new GridConstraints(7, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, null, null));
        final JLabel label15 = new JLabel();
        label15.setText("Instance Count:");
        panel1.add(label15, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label16 = new JLabel();
        label16.setText("Instance Type:");
        panel1.add(label16, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JComboBox comboBox2 = new JComboBox();
        instanceTypeComboBox = comboBox2;
        panel1.add(comboBox2, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JComboBox comboBox3 = new JComboBox();
        remoteComboBox = comboBox3;
        panel1.add(comboBox3, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JTextField textField9 = new JTextField();
        bootFileField = textField9;
        panel1.add(textField9, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
        final JTextField textField10 = new JTextField();
        codeDirField = textField10;
        panel1.add(textField10, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
