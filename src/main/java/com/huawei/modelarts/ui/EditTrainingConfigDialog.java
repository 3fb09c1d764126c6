package com.huawei.modelarts.ui;

import com.huawei.modelarts.action.TrainingAction;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.instance.train.Engine;
import com.huawei.modelarts.instance.train.ExclusivePool;
import com.huawei.modelarts.instance.train.Parameter;
import com.huawei.modelarts.instance.train.Spec;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobConfiguration;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.service.ResourceService;
import com.huawei.modelarts.util.ConfigUtil;
import com.huawei.modelarts.util.ConstantUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class EditTrainingConfigDialog extends JDialog {
    private static final Logger logger = Logger.getInstance(EditTrainingConfigDialog.class);
    private static final String JOB_NAME_REG = "[A-Za-z0-9-_]{1,64}";
    private static final String JOB_DESC_REG = "[^!<>=&\"']{0,246}";
    private static final String PARAMETER_REG = "(([^=;]+)=([^=;]+);)*(([^=;]+)=([^=;]+))?";
    private static final String PLUGIN_FLAG = "[plugin]";
    private final Project project;
    private final Module module;
    private final AnActionEvent event;
    private Map<String, List<TrainingJob>> trainingJobMap;
    private Map<String, List<Engine>> engineMap;
    private List<Spec> specList;
    private List<ExclusivePool> exclusivePools;
    private Map<String, String> queueJobCounts;
    private String oldJobName;
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JComboBox trainingInstanceTypeComboBox;
    private JComboBox aiEngineNameComboBox;
    private JComboBox aiEngineVersionComboBox;
    private JTextField dataPathOnObsTextField;
    private JTextField obsPathTextField;
    private JButton buttonApply;
    private TextFieldWithBrowseButton codeDirectoryTextFieldWithBrowseButton;
    private JTextArea runningParametersTextArea;
    private TextFieldWithBrowseButton bootFilePathTextFieldWithBrowseButton;
    private JSpinner trainingInstNumberSpinner;
    private JLabel jobNameLabel;
    private JLabel jobDescriptionLabel;
    private JLabel obsBucketLabel;
    private JLabel dataPathOnObsLabel;
    private JLabel runningParametersLabel;
    private JLabel codeDirectoryLabel;
    private JLabel bootFileLabel;
    private JTextArea jobDescTextArea;
    private JLabel queueNumLabel;
    private JLabel nodeNumLabel;
    private JLabel refreshLabel;
    private JComboBox jobNameComboBox;
    private JLabel addJobLabel;
    private JLabel removeJobConfigLabel;
    private JTabbedPane tabbedPane;
    private JTextField customImagePath;
    private JTextArea customBootCommand;
    private TextFieldWithBrowseButton customCodeDirectory;
    private JLabel customCodeDirLabel;
    private JPanel frequentlyUsedPanel;
    private JPanel customPanel;
    private JLabel customBootCommandLabel;
    private JLabel customImagePathLabel;
    private JLabel algorithmLabel;
    private JLabel specLabel;
    private JLabel computeLabel;
    private JTextField nasPathTextField;
    private JTextField nasDestPathTextField;
    private JLabel nasPathLabel;
    private JLabel nasDestPathLabel;
    private boolean removeJobOfDuplicateName;
    private boolean addButtonEnable;

    public EditTrainingConfigDialog(AnActionEvent event) {
        this.event = event;
        $$$setupUI$$$();
        project = event.getProject();
        module = SingleInstance.getInstance().getCurrentModule(event);
        trainingJobMap = SingleInstance.getInstance().getTrainingJobMap();
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);
        trainingInstanceTypeComboBox.setRenderer(new JComboBoxRender());
        init();
    }

    private void init() {
        if (!initEngineAndSpec()) {
            return;
        }
        setHintText();
        restoreTrainingJobConfiguration();
        setToolTip();
        addListener();
        initRoma();
        initStarText();
    }

    private void initStarText() {
        jobNameLabel.setText(getStarString("JobName:"));
        algorithmLabel.setText(getStarString("Algorithm Source:"));
        obsBucketLabel.setText(getStarString(obsBucketLabel.getText()));
        dataPathOnObsLabel.setText(getStarString(dataPathOnObsLabel.getText()));
        specLabel.setText(getStarString("Specifications:"));
        computeLabel.setText(getStarString("Compute Nodes:"));
    }

    private String getStarString(String text) {
        String prefix = "<html><font color='red'>* </font>";
        String suffix = "</html>";
        return prefix + text + suffix;
    }

    private void addListener() {
        addComboBoxListener();
        addFileChooserListener();
        addButtonListener();
        addJobNameListener();
        addNewJobListener();
        addTabListener();
    }

    private void initRoma() {
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            obsBucketLabel.setText("S3 Path:");
            dataPathOnObsLabel.setText("Data Path in S3:");
        } else {
            obsBucketLabel.setText("OBS Path:");
            dataPathOnObsLabel.setText("Data Path in OBS:");
            hideNasComponent();
            nasDestPathTextField.setText("");
            nasPathTextField.setText("");
        }
    }

    private void setToolTip() {
        jobNameComboBox.setToolTipText("1 to 64 characters of letters, digits, hyphens(-) and underscores(_)");
        jobDescTextArea.setToolTipText("0 to 246 characters, and '!<>=&\" are not allowed");
        obsPathTextField.setToolTipText(
                "An existed path to save output model and log. For example: /modelarts_bucket/training_out/");
        dataPathOnObsTextField.setToolTipText(
                "The training data directory path. For example: /modelarts_bucket/training_data/");
        runningParametersTextArea.setToolTipText("key1=value1;key2=value2");
        customBootCommand.setToolTipText(
                "The command to boot the training job. For example: bash /home/work/run_train.sh python {Python boot file and parameters}");
        customImagePath.setToolTipText(
                "URL of the SWR image. For example: swr.cn-north-4.myhuaweicloud.com/image-org/image-name:version");
    }

    private void setHintText() {
        obsPathTextField.addFocusListener(new JTextFieldHintListener(obsPathTextField,
                ConstantUtil.OBS_PATH_HINT_TEXT));
        dataPathOnObsTextField.addFocusListener(new JTextFieldHintListener(dataPathOnObsTextField,
                ConstantUtil.DATA_PATH_ON_OBS_HINT_TEXT));
        nasPathTextField.addFocusListener(
                new JTextFieldHintListener(nasPathTextField, ConstantUtil.NAS_PATH_HINT_TEXT));
        nasDestPathTextField.addFocusListener(new JTextFieldHintListener(nasDestPathTextField,
                ConstantUtil.NAS_DEST_PATH_HINT_TEXT));
    }

    private void restoreTrainingJobConfiguration() {
        List<TrainingJob> restoredJobList = getExistedJobList();
        if (restoredJobList == null) {
            String jobName = ConfigUtil.generateName("MA-", project.getName(),
                    JOB_NAME_REG);
            jobNameComboBox.setEditable(true);
            addButtonEnable = false;
            jobNameComboBox.getEditor().setItem(jobName);
            return;
        }
        for (TrainingJob job : restoredJobList) {
            jobNameComboBox.addItem(job.getConfiguration().getJobName());
        }
        restoreJobConfiguration(restoredJobList.get(restoredJobList.size() - 1).getConfiguration());
    }

    private void restoreJobConfiguration(TrainingJobConfiguration restoredTrainingJobConfiguration) {
        jobNameComboBox.setSelectedItem(restoredTrainingJobConfiguration.getJobName());
        jobNameComboBox.setEditable(restoredTrainingJobConfiguration.isJobNameDuplicate());
        removeJobOfDuplicateName = restoredTrainingJobConfiguration.isJobNameDuplicate();
        addButtonEnable = !removeJobOfDuplicateName;
        oldJobName = restoredTrainingJobConfiguration.getJobName();
        String desc = restoredTrainingJobConfiguration.getJobDescription();
        jobDescTextArea.setText(desc.startsWith(PLUGIN_FLAG) ? desc.substring(PLUGIN_FLAG.length()) : desc);
        Config restoredConfig = restoredTrainingJobConfiguration.getConfig();
        customImagePath
                .setText(restoredConfig.getCustomImagePath() == null ? "" : restoredConfig.getCustomImagePath());
        customBootCommand
                .setText(restoredConfig.getCustomBootCommand() == null ? "" : restoredConfig.getCustomBootCommand());
        customCodeDirectory
                .setText(restoredConfig.getCustomCodeDirectory() == null ? "" : restoredConfig.getCustomCodeDirectory());
        setSelectedTabbedPane();
        restoreEnginesAndSpec(restoredConfig);
        trainingInstNumberSpinner.setValue(restoredConfig.getWorkerServerNum());
        obsPathTextField.setText(restoredConfig.getObsPath());
        obsPathTextField.setForeground(JBColor.BLACK);
        dataPathOnObsTextField.setText(restoredConfig.getDataDirOnObs());
        dataPathOnObsTextField.setForeground(JBColor.BLACK);
        codeDirectoryTextFieldWithBrowseButton.setText(
                restoredConfig.getCodeDirectoryLocal() == null ? "" : restoredConfig.getCodeDirectoryLocal());
        bootFilePathTextFieldWithBrowseButton.setText(
                restoredConfig.getBootFilePathLocal() == null ? "" : restoredConfig.getBootFilePathLocal());
        List<Parameter> parameters = restoredConfig.getParameterList();
        runningParametersTextArea.setText(ConfigUtil.convertListParameterToString(parameters));
        if (restoredConfig.getNasShareAddr() != null) {
            nasPathTextField.setText(restoredConfig.getNasShareAddr());
            nasDestPathTextField.setText(restoredConfig.getNasMountPath());
            nasPathTextField.setForeground(JBColor.BLACK);
            nasDestPathTextField.setForeground(JBColor.BLACK);
        } else {
            nasPathTextField.setText(ConstantUtil.NAS_PATH_HINT_TEXT);
            nasDestPathTextField.setText(ConstantUtil.NAS_DEST_PATH_HINT_TEXT);
            nasPathTextField.setForeground(Color.GRAY);
            nasDestPathTextField.setForeground(Color.GRAY);
        }
    }

    private void setSelectedTabbedPane() {
        if (!customImagePath.getText().isEmpty()) {
            tabbedPane.setSelectedComponent(customPanel);
        } else {
            tabbedPane.setSelectedComponent(frequentlyUsedPanel);
        }
    }

    private void restoreEnginesAndSpec(Config restoredConfig) {
        if (tabbedPane.getSelectedComponent() == frequentlyUsedPanel) {
            aiEngineNameComboBox.setSelectedItem(restoredConfig.getEngineName());
            initEngineVersion();
            aiEngineVersionComboBox.setSelectedItem(restoredConfig.getEngineVersion());
        }
        initSpec();
        trainingInstanceTypeComboBox.setSelectedItem(restoredConfig.getSpecDesc());
        updateAfterInstanceChanged();
    }

    private Boolean initEngineAndSpec() {
        initEngineName();
        if (CollectionUtils.isEmpty(engineMap.keySet())) {
            showModelArtsApiError();
            return false;
        }
        initEngineVersion();
        initSpec();
        initQueue();
        updateAfterInstanceChanged();
        return true;
    }

    private void hideNasComponent() {
        nasPathLabel.setVisible(false);
        nasDestPathLabel.setVisible(false);
        nasPathTextField.setVisible(false);
        nasDestPathTextField.setVisible(false);
    }

    private void showModelArtsApiError() {
        if (SingleInstance.getInstance().getCredential().isHcs()) {
            GeneralService.showErrorDialog(
                    "Failed to call ModelArts API. Please check the ModelArts Endpoint settings, network and API permissions.");
        } else {
            GeneralService.showErrorDialog(
                    "Permission denied to call ModelArts API,  please view idea.log and check your network privilege.");
        }
    }

    private void initEngineName() {
        engineMap = ResourceService.getEngineMap();
        if (CollectionUtils.isEmpty(engineMap.keySet())) {
            return;
        }
        for (String engineName : engineMap.keySet()) {
            if (engineName.equals("custom")) {
                continue;
            }
            aiEngineNameComboBox.addItem(engineName);
        }
        aiEngineNameComboBox.setSelectedIndex(aiEngineNameComboBox.getItemCount() - 1);
    }

    private void initEngineVersion() {
        List<Engine> engines = engineMap.get(aiEngineNameComboBox.getSelectedItem());
        if (CollectionUtils.isEmpty(engines)) {
            return;
        }
        aiEngineVersionComboBox.removeAllItems();
        for (Engine engine : engines) {
            aiEngineVersionComboBox.addItem(engine.getEngineVersion());
        }
    }

    private void initSpec() {
        String aiEngineName = "custom";
        String aiEngineVersion = "custom";
        if (tabbedPane.getSelectedComponent() == frequentlyUsedPanel) {
            aiEngineName = (String) aiEngineNameComboBox.getSelectedItem();
            aiEngineVersion = (String) aiEngineVersionComboBox.getSelectedItem();
        }
        if (CollectionUtils.isEmpty(engineMap.get(aiEngineName))) {
            return;
        }
        for (Engine engine : engineMap.get(aiEngineName)) {
            if (StringUtils.equals(engine.getEngineVersion(), aiEngineVersion)) {
                initSpec(engine.getSpecList(), engine.getEngineName());
                break;
            }
        }
    }

    private void initSpec(List<Spec> specList, String engineName) {
        this.specList = specList;
        trainingInstanceTypeComboBox.removeAllItems();
        for (Spec spec : specList) {
            trainingInstanceTypeComboBox.addItem(spec.getDescription());
        }
        exclusivePools = ResourceService.getExclusivePools(engineName);
        if (exclusivePools != null) {
            for (ExclusivePool exclusivePool : exclusivePools) {
                trainingInstanceTypeComboBox.addItem(ConfigUtil.getPoolDescription(exclusivePool));
            }
        }
    }

    /**
     * refresh exclusive pools
     */
    public void onRefresh() {
        String engineName = (String) aiEngineNameComboBox.getSelectedItem();
        exclusivePools = ResourceService.refreshExclusivePools(engineName);
        setExclusivePoolQueueCounts();
        updateAfterInstanceChanged();
    }

    private void initQueue() {
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            queueJobCounts = ResourceService.getQueueJobCounts();
            setExclusivePoolQueueCounts();
        }
    }

    private void setExclusivePoolQueueCounts() {
        if (exclusivePools != null && SingleInstance.getInstance().getCredential().isRoma()) {
            for (ExclusivePool exclusivePool : exclusivePools) {
                queueJobCounts.put(exclusivePool.getPoolDescription(),
                        String.valueOf(exclusivePool.getWaitingJobCount()));
            }
        }
    }

    private void addComboBoxListener() {
        aiEngineNameComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    initEngineVersion();
                }
            }
        });
        aiEngineVersionComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    initSpec();
                }
            }
        });
        trainingInstanceTypeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateAfterInstanceChanged();
                }
            }
        });
    }

    private void updateAfterInstanceChanged() {
        setSpecNum();
        setNodeNum();
        setQueueJobCounts();
        setRefreshLabel();
    }

    private void setSpecNum() {
        String specDesc = (String) trainingInstanceTypeComboBox.getSelectedItem();
        if (CollectionUtils.isEmpty(specList) && CollectionUtils.isEmpty(exclusivePools)) {
            return;
        }
        int maxNum = getMaxNumBySpecDesc(specDesc);
        SpinnerNumberModel spinnerNumberModel = (SpinnerNumberModel) trainingInstNumberSpinner.getModel();
        if (maxNum > 0) {
            spinnerNumberModel.setMaximum(maxNum);
        }
        spinnerNumberModel.setMinimum(1);
        spinnerNumberModel.setValue(1);
    }

    private int getMaxNumBySpecDesc(String specDesc) {
        for (Spec spec : specList) {
            if (StringUtils.equals(specDesc, spec.getDescription())) {
                return spec.getMaxNum();
            }
        }
        if (exclusivePools != null) {
            for (ExclusivePool exclusivePool : exclusivePools) {
                if (StringUtils.equals(specDesc, exclusivePool.getPoolDescription())) {
                    return exclusivePool.getTotalCount();
                }
            }
        }
        return 1;
    }

    private void setRefreshLabel() {
        String specDesc = (String) trainingInstanceTypeComboBox.getSelectedItem();
        if (exclusivePools != null) {
            for (ExclusivePool exclusivePool : exclusivePools) {
                if (StringUtils.equals(specDesc, exclusivePool.getPoolDescription())) {
                    refreshLabel.setIcon(IconLoader.getIcon("/icons/refresh.svg"));
                    refreshLabel.setVisible(true);
                    return;
                }
            }
        }
        refreshLabel.setVisible(false);
    }

    private void setQueueJobCounts() {
        if (queueJobCounts == null || queueJobCounts.isEmpty()) {
            queueNumLabel.setText("");
        } else {
            String specDesc = (String) trainingInstanceTypeComboBox.getSelectedItem();
            String count = queueJobCounts.get(specDesc);
            queueNumLabel.setText("Queueing Jobs:  " + (count != null ? count : "--"));
        }
    }

    private void setNodeNum() {
        if (exclusivePools == null || exclusivePools.isEmpty()) {
            nodeNumLabel.setText("");
        } else {
            String specDesc = (String) trainingInstanceTypeComboBox.getSelectedItem();
            for (ExclusivePool exclusivePool : exclusivePools) {
                if (StringUtils.equals(specDesc, exclusivePool.getPoolDescription())) {
                    int total = exclusivePool.getTotalCount();
                    int working = exclusivePool.getWorkingCount();
                    int available = Math.max(total - working, 0);
                    nodeNumLabel.setText("Available/Total Nodes:  " + available + " / " + total);
                    return;
                }
            }
            nodeNumLabel.setText("");
        }
    }

    private void addJobNameListener() {
        jobNameComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                TrainingJob selectedJob = getExistedJob((String) jobNameComboBox.getSelectedItem());
                if (selectedJob != null) {
                    restoreJobConfiguration(selectedJob.getConfiguration());
                }
            }
            boolean startNewJob = e.getStateChange() == ItemEvent.DESELECTED && jobNameComboBox.getItemCount() == 1 && addButtonEnable;
            if (startNewJob) {
                clearAllConfig();
                jobNameComboBox.setEditable(true);
                addButtonEnable = false;
            }
            String removeIcon = addButtonEnable ? "/icons/remove1.svg" : "/icons/remove0.svg";
            String addIcon = addButtonEnable ? "/icons/add1.svg" : "/icons/add0.svg";
            removeJobConfigLabel.setIcon(IconLoader.getIcon(removeIcon));
            addJobLabel.setIcon(IconLoader.getIcon(addIcon));
        });
    }

    private void addNewJobListener() {
        refreshLabel.setToolTipText("Refresh dedicated resource pool node counts");
        addJobLabel.setToolTipText("Create new job");
        removeJobConfigLabel.setToolTipText("Delete this training job configuration");
        addJobLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new JBColor(Gray._240, Gray._65)));
        removeJobConfigLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new JBColor(Gray._240, Gray._65)));
        if (addButtonEnable) {
            removeJobConfigLabel.setIcon(IconLoader.getIcon("/icons/remove1.svg"));
            addJobLabel.setIcon(IconLoader.getIcon("/icons/add1.svg"));
        } else {
            removeJobConfigLabel.setIcon(IconLoader.getIcon("/icons/remove0.svg"));
            addJobLabel.setIcon(IconLoader.getIcon("/icons/add0.svg"));
        }
        addJobLabel.addMouseListener(new CustomMouseAdapter(addJobLabel, addButtonEnable) {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (addButtonEnable) {
                    jobNameComboBox.setEditable(true);
                    addButtonEnable = false;
                    jobNameComboBox.setSelectedItem(null);
                }
            }
        });
        removeJobConfigLabel.addMouseListener(new CustomMouseAdapter(removeJobConfigLabel, addButtonEnable) {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object jobName = jobNameComboBox.getSelectedItem();
                if (!addButtonEnable) {
                    return;
                }
                if (GeneralService.showConfirmDialog("Delete training job configuration\"" + jobName + "\" ?")
                        == Messages.NO) {
                    return;
                }
                jobNameComboBox.removeItem(jobName);
                SingleInstance.getInstance()
                        .removeTrainingJobFromMap(project.getBasePath(), (String) jobName);
            }
        });
    }

    private void addTabListener() {
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                initSpec();
                if (jobNameComboBox.getSelectedItem() != null) {
                    TrainingJob selectedJob = getExistedJob((String) jobNameComboBox.getSelectedItem());
                    if (selectedJob != null) {
                        trainingInstanceTypeComboBox
                                .setSelectedItem(selectedJob.getConfiguration().getConfig().getSpecDesc());
                    }
                }
            }
        });
    }

    private void clearAllConfig() {
        jobNameComboBox.getEditor().setItem("");
        jobDescTextArea.setText("");
        obsPathTextField.setText("");
        dataPathOnObsTextField.setText("");
        codeDirectoryTextFieldWithBrowseButton.setText("");
        bootFilePathTextFieldWithBrowseButton.setText("");
        runningParametersTextArea.setText("");
        customCodeDirectory.setText("");
        customImagePath.setText("");
        customBootCommand.setText("");
    }

    private void addFileChooserListener() {
        bootFilePathTextFieldWithBrowseButton.addBrowseFolderListener(
                bootFileLabel.getText().substring(0, bootFileLabel.getText().length() - 1),
                "Select the python startup script.", project,
                FileChooserDescriptorFactory.createSingleFileDescriptor("py"));
        bootFilePathTextFieldWithBrowseButton.getTextField().getDocument().addDocumentListener(createBootFileListener());
        codeDirectoryTextFieldWithBrowseButton.addBrowseFolderListener(
                codeDirectoryLabel.getText().substring(0, codeDirectoryLabel.getText().length() - 1),
                "Select the training code directory", project,
                FileChooserDescriptorFactory.createSingleFolderDescriptor());
        customCodeDirectory.addBrowseFolderListener(
                customCodeDirLabel.getText().substring(0, customCodeDirLabel.getText().length() - 1),
                "Select the training code directory", project,
                FileChooserDescriptorFactory.createSingleFolderDescriptor());
    }

    private DocumentAdapter createBootFileListener() {
        return new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                if (bootFileValid()) {
                    setDefaultCodeDir();
                }
            }

            private boolean bootFileValid() {
                String bootFile = bootFilePathTextFieldWithBrowseButton.getText();
                String moduleDir = ConfigUtil.getModuleDir(getModule());
                return StringUtils.isNotEmpty(bootFile) && StringUtils.isNotEmpty(moduleDir) && bootFile.trim()
                        .startsWith(moduleDir);
            }

            private void setDefaultCodeDir() {
                String codeDir;
                try {
                    codeDir = ConfigUtil.getCodeFolder(
                            getModule().getModuleFile().getParent().getParent().getCanonicalPath(),
                            bootFilePathTextFieldWithBrowseButton.getText());
                } catch (IOException e) {
                    logger.info("error occurred when call ObsService.getCodeFolder : " + e.getMessage());
                    return;
                }
                if (StringUtils.isBlank(codeDir)) {
                    return;
                }
                codeDirectoryTextFieldWithBrowseButton.setText(codeDir);
            }
        };
    }

    private void addButtonListener() {
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        buttonApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onApply();
            }
        });
        refreshLabel.addMouseListener(new CustomMouseAdapter(refreshLabel) {
            @Override
            public void mouseClicked(MouseEvent e) {
                onRefresh();
            }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
        contentPane.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private void onOK() {
        if (CollectionUtils.isEmpty(engineMap.keySet())) {
            showModelArtsApiError();
            return;
        }
        if (!checkInputParameters()) {
            return;
        }
        saveTrainingJobConfiguration();
        TrainingAction.startTraining(event);
        dispose();
    }

    private void onApply() {
        if (CollectionUtils.isEmpty(engineMap.keySet())) {
            showModelArtsApiError();
            return;
        }
        if (!checkInputParameters()) {
            return;
        }
        if (!saveTrainingJobConfiguration()) {
            return;
        }
    }

    private boolean checkInputParameters() {
        if (StringUtils.isEmpty((String) jobNameComboBox.getSelectedItem()) || !Pattern.matches(JOB_NAME_REG,
                (String) jobNameComboBox.getSelectedItem())) {
            GeneralService.showErrorDialog(
                    " JobName must be 1 to 64 characters of letters, digits, hyphens(-) and underscores(_).");
            return false;
        }
        if (!Pattern.matches(JOB_DESC_REG, jobDescTextArea.getText())) {
            GeneralService.showErrorDialog(
                    jobDescriptionLabel.getText().substring(0, jobDescriptionLabel.getText().length() - 1)
                            + " must be 0 to 246 characters, and '!<>=&\" are not allowed.");
            return false;
        }
        if (StringUtils.isBlank(obsPathTextField.getText()) || obsPathTextField.getText().equals(
                ConstantUtil.OBS_PATH_HINT_TEXT)) {
            GeneralService.showErrorDialog(" OBS Path can not be empty.");
            return false;
        }
        String obsPath = obsPathTextField.getText().trim();
        String[] obsPathArray = StringUtils.split(obsPath, '/');
        if (obsPathArray == null || obsPathArray.length == 0) {
            GeneralService.showErrorDialog(" OBS Path should be in the format /your_bucket/ or /your_bucket/your_dir/ .");
            return false;
        }
        if (StringUtils.isBlank(dataPathOnObsTextField.getText()) || dataPathOnObsTextField.getText().equals(
                ConstantUtil.DATA_PATH_ON_OBS_HINT_TEXT)) {
            GeneralService.showErrorDialog("Data Path in OBS can not be empty.");
            return false;
        }
        String dataDirOnObs = dataPathOnObsTextField.getText().trim();
        String[] dataPathArray = StringUtils.split(dataDirOnObs, '/');
        if (dataPathArray == null || dataPathArray.length == 0) {
            GeneralService.showErrorDialog("Data Path in OBS should be in the format /your_bucket/your_code_dir/ .");
            return false;
        }
        boolean result;
        if (tabbedPane.getSelectedComponent() == frequentlyUsedPanel) {
            result = checkFrequentlyUsedConfig();
        } else {
            result = checkCustomConfig();
        }
        if (!result){
            return false;
        }
        if (!Pattern.matches(PARAMETER_REG, runningParametersTextArea.getText().trim())) {
            GeneralService.showErrorDialog(
                    runningParametersLabel.getText().substring(0, runningParametersLabel.getText().length() - 1)
                            + " must in the format key1=value1;key2=value2 etc.");
            return false;
        }
        return true;
    }

    private boolean checkFrequentlyUsedConfig() {
        if (StringUtils.isBlank(bootFilePathTextFieldWithBrowseButton.getText())) {
            GeneralService.showErrorDialog(
                    bootFileLabel.getText().substring(0, bootFileLabel.getText().length() - 1) + " can not be empty.");
            return false;
        }
        if (StringUtils.isBlank(codeDirectoryTextFieldWithBrowseButton.getText())) {
            GeneralService.showErrorDialog(
                    codeDirectoryLabel.getText().substring(0, codeDirectoryLabel.getText().length() - 1)
                            + " can not be empty.");
            return false;
        }
        String moduleDir = ConfigUtil.getModuleDir(getModule());
        String codeDir = codeDirectoryTextFieldWithBrowseButton.getText().trim();
        String bootFile = bootFilePathTextFieldWithBrowseButton.getText().trim();
        if ("".equals(moduleDir) || !bootFile.startsWith(moduleDir)) {
            GeneralService.showErrorDialog(
                    bootFileLabel.getText().substring(0, bootFileLabel.getText().length() - 1)
                            + " must in the project directory " + moduleDir + ".");
            return false;
        }
        if (!codeDir.startsWith(moduleDir)) {
            GeneralService.showErrorDialog(
                    codeDirectoryLabel.getText().substring(0, codeDirectoryLabel.getText().length() - 1)
                            + " must in the project directory " + moduleDir + ".");
            return false;
        }
        if (!bootFile.startsWith(codeDir)) {
            GeneralService.showErrorDialog(
                    codeDirectoryLabel.getText().substring(0, codeDirectoryLabel.getText().length() - 1)
                            + " must contains the boot file " + bootFile + ".");
            return false;
        }
        return true;
    }

    private boolean checkCustomConfig() {
        if (StringUtils.isBlank(customImagePath.getText())) {
            GeneralService.showErrorDialog(
                    customImagePathLabel.getText().substring(0, customImagePathLabel.getText().length() - 1)
                            + " can not be empty.");
            return false;
        }
        if (StringUtils.isBlank(customBootCommand.getText())) {
            GeneralService.showErrorDialog(
                    customBootCommandLabel.getText().substring(0, customBootCommandLabel.getText().length() - 1)
                            + " can not be empty.");
            return false;
        }
        String codeDir = customCodeDirectory.getText().trim();
        if (!codeDir.isEmpty()) {
            String moduleDir = ConfigUtil.getModuleDir(getModule());
            if (!codeDir.startsWith(moduleDir)) {
                GeneralService.showErrorDialog(
                        customCodeDirLabel.getText().substring(0, customCodeDirLabel.getText().length() - 1)
                                + " must in the project directory " + moduleDir + ".");
                return false;
            }
        }
        return true;
    }

    private boolean saveTrainingJobConfiguration() {
        TrainingJob trainingJob = getExistedJob((String) jobNameComboBox.getSelectedItem());
        TrainingJobConfiguration trainingJobConfiguration;
        Config config;
        if (trainingJob == null) {
            trainingJob = new TrainingJob();
            trainingJob.setVersionName("V0001");
            trainingJob.setProjectPath(project.getBasePath());
            trainingJobConfiguration = new TrainingJobConfiguration();
            trainingJob.setConfiguration(trainingJobConfiguration);
            config = new Config();
            trainingJobConfiguration.setConfig(config);
        } else {
            trainingJobConfiguration = trainingJob.getConfiguration();
            config = trainingJobConfiguration.getConfig();
        }
        trainingJobConfiguration.setJobName((String) jobNameComboBox.getSelectedItem());
        String desc = jobDescTextArea.getText().trim();
        trainingJobConfiguration
                .setJobDescription(desc.isEmpty() || !desc.startsWith(PLUGIN_FLAG) ? (PLUGIN_FLAG + desc) : desc);
        if (tabbedPane.getSelectedComponent() == frequentlyUsedPanel) {
            config.setEngineName((String) aiEngineNameComboBox.getSelectedItem());
            config.setEngineVersion((String) aiEngineVersionComboBox.getSelectedItem());
            config.setEngineId(getEngineId());
            config.setCodeDirectoryLocal(codeDirectoryTextFieldWithBrowseButton.getText());
            config.setBootFilePathLocal(bootFilePathTextFieldWithBrowseButton.getText());
            config.setCustomBootCommand("");
            config.setCustomCodeDirectory("");
            config.setCustomImagePath("");
        }
        if (tabbedPane.getSelectedComponent() == customPanel) {
            config.setCustomImagePath(customImagePath.getText().trim());
            config.setCustomBootCommand(customBootCommand.getText().trim().replaceAll("\n", " ").replaceAll("\r", " "));
            config.setCustomCodeDirectory(customCodeDirectory.getText());
            config.setEngineId(0L);
            config.setBootFilePathOnObs("");
            config.setCodeDirectoryLocal("");
            config.setBootFilePathLocal("");
        }
        config.setSpecDesc((String) trainingInstanceTypeComboBox.getSelectedItem());
        config.setWorkerServerNum((Integer) trainingInstNumberSpinner.getValue());
        config.setSpecId(getSpecId());
        config.setPoolId(getPoolId());
        config.setObsPath(obsPathTextField.getText().trim());
        config.setDataDirOnObs(dataPathOnObsTextField.getText().trim());
        config.setParameterList(ConfigUtil.convertStringToListParameter(runningParametersTextArea.getText().trim()));
        if (!nasPathTextField.getText().trim().isEmpty() && !nasPathTextField.getText().trim()
                .equals(ConstantUtil.NAS_PATH_HINT_TEXT) && !nasDestPathTextField.getText().trim()
                .equals(ConstantUtil.NAS_DEST_PATH_HINT_TEXT)) {
            config.setNasShareAddr(nasPathTextField.getText().trim());
            config.setNasMountPath(nasDestPathTextField.getText().trim());
            config.setNasType("nfs");
        } else {
            config.setNasShareAddr(null);
            config.setNasMountPath(null);
            config.setNasType(null);
        }
        // the labels' text is HTML with a red star; the messages take the plain name
        config.setObsBucketLabel(obsBucketLabel.getText().replaceAll("<[^>]*>|\\* |:", ""));
        config.setDataDirOnObsLabel(dataPathOnObsLabel.getText().replaceAll("<[^>]*>|\\* |:", ""));
        if (removeJobOfDuplicateName) {
            SingleInstance.getInstance().removeTrainingJobFromMap(project.getBasePath(), oldJobName);
        }
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            config.setPriority(3);
        }
        SingleInstance.getInstance().storeTrainingJobMap(trainingJob);
        return true;
    }

    private TrainingJob getExistedJob(String jobName) {
        if (jobName == null || jobName.isEmpty()) {
            return null;
        }
        List<TrainingJob> jobList = getExistedJobList();
        if (jobList == null) {
            return null;
        }
        for (TrainingJob job : jobList) {
            if (StringUtils.equals(job.getConfiguration().getJobName(), jobName)) {
                return job;
            }
        }
        return null;
    }

    private List<TrainingJob> getExistedJobList() {
        String currentProjectPath = project.getBasePath();
        if (trainingJobMap == null || !trainingJobMap.containsKey(currentProjectPath) || CollectionUtils
                .isEmpty(trainingJobMap.get(currentProjectPath))) {
            return null;
        }
        return trainingJobMap.get(currentProjectPath);
    }

    private long getSpecId() {
        for (Spec spec : specList) {
            if (StringUtils.equals(spec.getDescription(), (String) trainingInstanceTypeComboBox.getSelectedItem())) {
                return spec.getSpecId();
            }
        }
        return 0L;
    }

    private String getPoolId() {
        if (CollectionUtils.isEmpty(exclusivePools)) {
            return "";
        }
        for (ExclusivePool exclusivePool : exclusivePools) {
            if (StringUtils
                    .equals(exclusivePool.getPoolDescription(), (String) trainingInstanceTypeComboBox.getSelectedItem())) {
                return exclusivePool.getPoolId();
            }
        }
        return "";
    }

    private long getEngineId() {
        List<Engine> engines = engineMap.get(aiEngineNameComboBox.getSelectedItem());
        for (Engine engine : engines) {
            if (StringUtils
                    .equals(engine.getEngineVersion(), (String) aiEngineVersionComboBox.getSelectedItem())) {
                return engine.getEngineId();
            }
        }
        return 0L;
    }

    private Module getModule() {
        return module != null ? module : SingleInstance.getInstance().getCurrentModule(event);
    }

    private void onCancel() {
        dispose();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        contentPane.setAutoscrolls(true);
        final Container panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panel1.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Container panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        buttonOK = new JButton();
        buttonOK.setLabel("Apply and Run");
        buttonOK.setText("Apply and Run");
        panel2.add(buttonOK, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonCancel = new JButton();
        buttonCancel.setText("Cancel");
        panel2.add(buttonCancel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonApply = new JButton();
        buttonApply.setText("Apply");
        panel2.add(buttonApply, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Container panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(13, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        jobNameLabel = new JLabel();
        jobNameLabel.setAlignmentY(0.0f);
        jobNameLabel.setBackground(new Color(-12828863));
        jobNameLabel.setText("Job Name:");
        panel3.add(jobNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        specLabel = new JLabel();
        specLabel.setText("Specifications:");
        panel3.add(specLabel, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        computeLabel = new JLabel();
        computeLabel.setText("Compute Nodes:");
        panel3.add(computeLabel, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        runningParametersLabel = new JLabel();
        runningParametersLabel.setText("Running Parameters:");
        runningParametersLabel.setVerifyInputWhenFocusTarget(true);
        panel3.add(runningParametersLabel, new GridConstraints(12, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        jobDescriptionLabel = new JLabel();
        jobDescriptionLabel.setText("Job Description:");
        panel3.add(jobDescriptionLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        trainingInstanceTypeComboBox = new JComboBox();
        panel3.add(trainingInstanceTypeComboBox, new GridConstraints(9, 1, 1, 3, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, new Dimension(350, -1), new Dimension(350, -1), null));
        trainingInstNumberSpinner = new JSpinner();
        panel3.add(trainingInstNumberSpinner, new GridConstraints(10, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel3.add(scrollPane1, new GridConstraints(12, 1, 1, 6, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null));
        scrollPane1.setBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final Container panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 1, new Insets(0, 2, 0, 0), -1, -1, false, false));
        scrollPane1.setViewportView(panel4);
        runningParametersTextArea = new JTextArea();
        runningParametersTextArea.setAutoscrolls(true);
        runningParametersTextArea.setLineWrap(true);
        runningParametersTextArea.setRows(3);
        runningParametersTextArea.setText("");
        runningParametersTextArea.setWrapStyleWord(true);
        panel4.add(runningParametersTextArea, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                new Dimension(601, 57), null));
        final JScrollPane scrollPane2 = new JScrollPane();
        panel3.add(scrollPane2, new GridConstraints(1, 1, 1, 6, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null));
        scrollPane2.setBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final Container panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 2, 0, 0), -1, -1, false, false));
        scrollPane2.setViewportView(panel5);
        jobDescTextArea = new JTextArea();
        jobDescTextArea.setAutoscrolls(true);
        jobDescTextArea.setLineWrap(true);
        jobDescTextArea.setRows(1);
        jobDescTextArea.setWrapStyleWord(true);
        panel5.add(jobDescTextArea, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        queueNumLabel = new JLabel();
        queueNumLabel.setText("Queueing Jobs:");
        panel3.add(queueNumLabel, new GridConstraints(9, 4, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                new Dimension(200, -1), new Dimension(220, -1), null, 1));
        removeJobConfigLabel = new JLabel();
        removeJobConfigLabel.setText("");
        panel3.add(removeJobConfigLabel, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        addJobLabel = new JLabel();
        addJobLabel.setText("");
        panel3.add(addJobLabel, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        jobNameComboBox = new JComboBox();
        panel3.add(jobNameComboBox, new GridConstraints(0, 1, 1, 4, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        nodeNumLabel = new JLabel();
        nodeNumLabel.setText("Available/Total Nodes:");
        panel3.add(nodeNumLabel, new GridConstraints(10, 2, 1, 1, GridConstraints.ANCHOR_EAST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        refreshLabel = new JLabel();
        refreshLabel.setHorizontalAlignment(SwingConstants.CENTER);
        refreshLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshLabel.setText("");
        panel3.add(refreshLabel, new GridConstraints(10, 3, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        tabbedPane = new JTabbedPane();
        panel3.add(tabbedPane, new GridConstraints(3, 1, 1, 6, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null, new Dimension(200, 200), null));
        frequentlyUsedPanel = new JPanel();
        frequentlyUsedPanel.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane.addTab("Frequently-used", null, frequentlyUsedPanel, null);
        bootFileLabel = new JLabel();
        bootFileLabel.setText("Boot File Path:");
        frequentlyUsedPanel.add(bootFileLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, new Dimension(83, 31), null));
        bootFilePathTextFieldWithBrowseButton = new TextFieldWithBrowseButton();
        bootFilePathTextFieldWithBrowseButton.setEditable(false);
        frequentlyUsedPanel.add(bootFilePathTextFieldWithBrowseButton, new GridConstraints(2, 1, 1, 2,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        aiEngineNameComboBox = new JComboBox();
        aiEngineNameComboBox.setEditable(false);
        frequentlyUsedPanel.add(aiEngineNameComboBox, new GridConstraints(1, 1, 1, 1,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, -1), new Dimension(200, 17), null));
        aiEngineVersionComboBox = new JComboBox();
        frequentlyUsedPanel.add(aiEngineVersionComboBox, new GridConstraints(1, 2, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, new Dimension(200, -1), new Dimension(220, 17), null));
        final JLabel label1 = new JLabel();
        label1.setText("AI Engine:");
        frequentlyUsedPanel.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, new Dimension(58, 17), null));
        codeDirectoryLabel = new JLabel();
        codeDirectoryLabel.setText("Code Directory:");
        frequentlyUsedPanel.add(codeDirectoryLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, new Dimension(91, 18), null));
        codeDirectoryTextFieldWithBrowseButton = new TextFieldWithBrowseButton();
        codeDirectoryTextFieldWithBrowseButton.setEditable(false);
        frequentlyUsedPanel.add(codeDirectoryTextFieldWithBrowseButton, new GridConstraints(3, 1, 1, 2,
                GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        frequentlyUsedPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        frequentlyUsedPanel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        customPanel = new JPanel();
        customPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane.addTab("Custom", null, customPanel, null);
        customCodeDirLabel = new JLabel();
        customCodeDirLabel.setOpaque(false);
        customCodeDirLabel.setRequestFocusEnabled(false);
        customCodeDirLabel.setText("Code Directory(optional):");
        customCodeDirLabel.setVerifyInputWhenFocusTarget(false);
        customPanel.add(customCodeDirLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        customImagePathLabel = new JLabel();
        customImagePathLabel.setText("Image Path:");
        customPanel.add(customImagePathLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        customImagePath = new JTextField();
        customImagePath.setText("");
        customPanel.add(customImagePath, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        customCodeDirectory = new TextFieldWithBrowseButton();
        customCodeDirectory.setEditable(false);
        customPanel.add(customCodeDirectory, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        customBootCommandLabel = new JLabel();
        customBootCommandLabel.setText("Boot Command:");
        customPanel.add(customBootCommandLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        customPanel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        customPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JScrollPane scrollPane3 = new JScrollPane();
        customPanel.add(scrollPane3, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null));
        scrollPane3.setBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        customBootCommand = new JTextArea();
        customBootCommand.setLineWrap(true);
        customBootCommand.setRows(2);
        customBootCommand.setWrapStyleWord(true);
        scrollPane3.setViewportView(customBootCommand);
        algorithmLabel = new JLabel();
        algorithmLabel.setText("Algorithm Source:");
        panel3.add(algorithmLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        obsBucketLabel = new JLabel();
        obsBucketLabel.setText("OBS Path:");
        panel3.add(obsBucketLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        obsPathTextField = new JTextField();
        obsPathTextField.setText("");
        panel3.add(obsPathTextField, new GridConstraints(4, 1, 1, 6, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(550, 22), null));
        dataPathOnObsLabel = new JLabel();
        dataPathOnObsLabel.setText("Data Path in OBS:");
        panel3.add(dataPathOnObsLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        dataPathOnObsTextField = new JTextField();
        dataPathOnObsTextField.setText("");
        panel3.add(dataPathOnObsTextField, new GridConstraints(5, 1, 1, 6, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(550, 22), null));
        panel3.add(new Spacer(), new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        panel3.add(new Spacer(), new GridConstraints(11, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        panel3.add(new Spacer(), new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        nasPathLabel = new JLabel();
        nasPathLabel.setText("NAS Path:");
        panel3.add(nasPathLabel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        nasPathTextField = new JTextField();
        panel3.add(nasPathTextField, new GridConstraints(6, 1, 1, 6, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        nasDestPathLabel = new JLabel();
        nasDestPathLabel.setText("NAS Dest Path:");
        panel3.add(nasDestPathLabel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        nasDestPathTextField = new JTextField();
        panel3.add(nasDestPathTextField, new GridConstraints(7, 1, 1, 6, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        jobNameLabel.setLabelFor(jobNameComboBox);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
