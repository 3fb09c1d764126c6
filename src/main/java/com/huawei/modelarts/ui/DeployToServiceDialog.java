package com.huawei.modelarts.ui;

import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.MAEventLogWindow;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.deploy.DeployToServiceConfiguration;
import com.huawei.modelarts.instance.explorer.JobInfo;
import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.instance.train.InferSpec;
import com.huawei.modelarts.instance.train.TrainingJobStatus;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.service.ModelService;
import com.huawei.modelarts.service.ObsService;
import com.huawei.modelarts.service.ResourceService;
import com.huawei.modelarts.task.DeployModelTask;
import com.huawei.modelarts.util.ConfigUtil;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

public class DeployToServiceDialog extends JDialog {
  private static final String SERVICE_NAME_REG = "^[\\u4e00-\\u9fa5a-zA-Z0-9-_]{1,64}$";

  private static final String ENV_REG = "(([^=;]+)=([^=;]+);)*(([^=;]+)=([^=;]+))?";

  private JPanel contentPane;
  private JButton buttonOK;
  private JButton buttonCancel;
  private JTextField serviceNameTextField;
  private JCheckBox stopCheckBox;
  private JSpinner autoStopTimeSpinner;
  private JLabel hoursLaterTextField;
  private JComboBox trainingJobComboBox;
  private JComboBox trainingJobVersionComboBox;
  private JLabel modelPackageSpecificationUrl;
  private JSpinner numSpinner;
  private JTextArea envTextArea;
  private JTextField modelPathOnObsTextFiled;
  private JComboBox specComboBox;
  private JLabel viewModelOnCloudUrl;
  private JLabel serviceNameLabel;
  private JLabel envLabel;
  private JLabel refreshLabel;
  private Project project;
  private ExplorerToolWindow explorerToolWindow;
  private Object deployLock;

  public DeployToServiceDialog(Project project) {
    this.project = project;

    $$$setupUI$$$();
    deployLock = new Object();
    setContentPane(contentPane);
    setModal(true);
    getRootPane().setDefaultButton(buttonOK);
    init();
    addListener();
  }

  private void addListener() {
    stopCheckBox.addActionListener(
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                boolean autoStop = stopCheckBox.isSelected();
                autoStopTimeSpinner.setEnabled(autoStop);
                hoursLaterTextField.setEnabled(autoStop);
                autoStopTimeSpinner.setValue(autoStop ? 1 : 0);
              }
            });
    trainingJobComboBox.addActionListener(
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                String jobName = (String) trainingJobComboBox.getSelectedItem();
                List<JobVersionInfo> versionList = explorerToolWindow.getJobVersionList(jobName);
                trainingJobVersionComboBox.removeAllItems();
                for (JobVersionInfo versionInfo : versionList) {
                  trainingJobVersionComboBox.addItem(versionInfo.getVersionName());
                }
              }
            });

    trainingJobVersionComboBox.addActionListener(
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                if (trainingJobVersionComboBox.getItemCount() != 0) {
                  setModelOBSPath();
                }
              }
            });

    modelPackageSpecificationUrl.addMouseListener(
            new MouseAdapter() {
              @Override
              public void mouseClicked(MouseEvent e) {
                ConfigUtil.linkToUrl(
                        "https://support.huaweicloud.com/engineers-modelarts/modelarts_23_0091.html");
              }
            });

    viewModelOnCloudUrl.addMouseListener(
            new MouseAdapter() {
              @Override
              public void mouseClicked(MouseEvent e) {
                String modelPath = modelPathOnObsTextFiled.getText();
                if (StringUtils.isNotBlank(modelPath)) {
                  ConfigUtil.linkToUrl(getModelPathOnObsUrl(modelPath));
                }
              }
            });

    refreshLabel.addMouseListener(
            new CustomMouseAdapter(refreshLabel) {
              @Override
              public void mouseClicked(MouseEvent e) {
                initSpecComboBox(ResourceService.getInferSpecByApi());
              }
            });
    buttonOK.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                onOK();
              }
            });

    buttonCancel.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                onCancel();
              }
            });

    // call onCancel() when cross is clicked
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(
            new WindowAdapter() {
              public void windowClosing(WindowEvent e) {
                onCancel();
              }
            });

    // call onCancel() on ESCAPE
    contentPane.registerKeyboardAction(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                onCancel();
              }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  private void initSpecComboBox(List<InferSpec> inferSpecList) {
    specComboBox.removeAllItems();
    for (InferSpec inferSpec : inferSpecList) {
      if (StringUtils.isEmpty(inferSpec.getSource_type())
              && StringUtils.equals(inferSpec.getSpec_status(), "normal")
              && !inferSpec.isOver_quota()
              && inferSpec.isIs_open()) {
        specComboBox.addItem(inferSpec.getSpecification());
      }
    }
  }

  private void setModelOBSPath() {
    String jobName = (String) trainingJobComboBox.getSelectedItem();
    String versionName = (String) trainingJobVersionComboBox.getSelectedItem();
    JobVersionInfo version = explorerToolWindow.getJobSelectedVersion(jobName, versionName);
    if (version != null) {
      modelPathOnObsTextFiled.setText(ModelService.getModelOBSPath(version.getTrainOutputDirOnObs()));
    }
  }

  private String getModelPathOnObsUrl(String modelPath) {
    String[] modelPathArray = StringUtils.split(modelPath, "/");
    String bucketName = modelPathArray[0];
    Credential credential = SingleInstance.getInstance().getCredential();
    if (credential.isRoma()) {
      String bucketId = ObsService.getRomaS3BucketId(bucketName);
      return GeneralService.getRomaEndPoint()
              + "/#/main/resource/s3/objectmanage/"
              + credential.getAppId()
              + "/"
              + bucketId;
    }

    String objectPathWithoutBucket = modelPath.substring(bucketName.length() + 2);
    return "https://storage.huaweicloud.com/obs/?region="
            + credential.getRegion()
            + "#/obs/manage/"
            + bucketName
            + "/object/list?prefix="
            + objectPathWithoutBucket.replaceAll("/", "%2F");
  }

  private void init() {
    if (SingleInstance.getInstance().getCredential().isHcs()) {
      modelPackageSpecificationUrl.setVisible(false);
      viewModelOnCloudUrl.setVisible(false);
    }
    refreshLabel.setIcon(IconLoader.getIcon("/icons/refresh.svg"));
    refreshLabel.setToolTipText("refresh to get latest available specifications");

    serviceNameTextField.setText(
            ConfigUtil.generateName("MA-Service-", project.getName(), SERVICE_NAME_REG));
    explorerToolWindow = SingleInstance.getInstance().getExplorerWindow(project);
    //   set training job combo box
    List<JobInfo> jobInfoList = explorerToolWindow.getOrderJobInfoList();
    for (JobInfo info : jobInfoList) {
      trainingJobComboBox.addItem(info.getJobName());
    }
    Tree explorerTree = explorerToolWindow.getTrainingJobsTree();
    DefaultMutableTreeNode selectedNode =
            (DefaultMutableTreeNode) explorerTree.getLastSelectedPathComponent();
    String jobName;
    JobVersionInfo version = null;
    if (selectedNode != null) {
      if (selectedNode.getParent().toString().equals("Training Jobs")) {
        jobName = ((JobInfo) selectedNode.getUserObject()).getJobName();
      } else {
        version = (JobVersionInfo) selectedNode.getUserObject();
        jobName = version.getJobName();
      }
      trainingJobComboBox.setSelectedItem(jobName);
      //   set training job version combo box
      List<JobVersionInfo> versionList = explorerToolWindow.getJobVersionList(jobName);
      for (JobVersionInfo versionInfo : versionList) {
        trainingJobVersionComboBox.addItem(versionInfo.getVersionName());
      }
      if (version != null) {
        trainingJobVersionComboBox.setSelectedItem(version.getVersionName());
      }
    } else {
      // the first job was selected when it was added, before the listeners exist
      for (JobVersionInfo versionInfo :
              explorerToolWindow.getJobVersionList((String) trainingJobComboBox.getSelectedItem())) {
        trainingJobVersionComboBox.addItem(versionInfo.getVersionName());
      }
    }

    if (SingleInstance.getInstance().getCredential().isRoma()) {
      specComboBox.addItem("modelarts.vm.cpu.2u");
    } else {
      initSpecComboBox(ResourceService.getInferSpecs());
    }

    autoStopTimeSpinner.setModel(new SpinnerNumberModel(1, 1, 24, 1));
    autoStopTimeSpinner.setValue(0);

    numSpinner.setModel(new SpinnerNumberModel(1, 1, 5, 1));

    envTextArea.setToolTipText("key1=value1;key2=value2");
    setModelOBSPath();
  }

  private void onOK() {
    DeployToServiceConfiguration config = getConfiguration();
    if (!checkInputParameters(config)) {
      return;
    }
    synchronized (deployLock) {
      if (SingleInstance.getInstance().isDeploying(project)) {
        GeneralService.showErrorDialog("Only one model can be deployed at the same time");
        return;
      }
      ModelService.occupyResource(project);
      MAEventLogWindow window = SingleInstance.getInstance().getMAEventLogWindow(project);
      window.getWindow().show(() -> {});
      DeployModelTask modelTask =
              new DeployModelTask(
                      window,
                      project,
                      "ModelArts Deploying",
                      false,
                      PerformInBackgroundOption.ALWAYS_BACKGROUND,
                      config);
      ProgressManager.getInstance().run(modelTask);
    }
    dispose();
  }

  private DeployToServiceConfiguration getConfiguration() {
    DeployToServiceConfiguration configuration = new DeployToServiceConfiguration();
    configuration.setServiceName(serviceNameTextField.getText());
    JobVersionInfo version =
            explorerToolWindow.getJobSelectedVersion(
                    (String) trainingJobComboBox.getSelectedItem(),
                    (String) trainingJobVersionComboBox.getSelectedItem());
    configuration.setJobVersionInfo(version);
    configuration.setAutoStop(stopCheckBox.isSelected());
    configuration.setAutoStopHours(autoStopTimeSpinner.getValue().toString());
    configuration.setSpecName((String) specComboBox.getSelectedItem());
    configuration.setInstanceNumber((Integer) numSpinner.getValue());
    configuration.setEnv(envTextArea.getText());
    return configuration;
  }

  private boolean checkInputParameters(DeployToServiceConfiguration configuration) {
    if (configuration.getJobVersionInfo() == null) {
      GeneralService.showErrorDialog(
              "Can not find job version info. Please refresh the explorer and reenter.");
      return false;
    }

    if (configuration.getJobVersionInfo().getStatus() != TrainingJobStatus.JOBSTAT_COMPLETED.getCode()) {
      GeneralService.showErrorDialog(
              "Only successful train job version can be deployed as service.");
      return false;
    }

    if (specComboBox.getSelectedItem() == null || specComboBox.getSelectedItem().toString().isEmpty()) {
      GeneralService.showErrorDialog(
              "No available specification, please check if specifications are sold out, over quota or need apply for permission in ModelArts console.");
      return false;
    } else if (!Pattern.matches(SERVICE_NAME_REG, serviceNameTextField.getText())) {
      GeneralService.showErrorDialog(
              serviceNameLabel
                      .getText()
                      .substring(0, serviceNameLabel.getText().length() - 1)
                      + " must be 1 to 64 characters of Chinese characters, letters, digits, hyphens(-) and underscores(_).");
      return false;
    } else if (!Pattern.matches(ENV_REG, envTextArea.getText().trim())) {
      GeneralService.showErrorDialog(
              envLabel.getText().substring(0, envLabel.getText().length() - 1)
                      + " must in the format key1=value1;key2=value2 etc.");
      return false;
    }
    return true;
  }

  private void onCancel() {
    dispose();
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT edit this method OR
   * call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    contentPane = new JPanel();
    contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
    contentPane.setName("123465");
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    contentPane.add(
            panel1,
            new GridConstraints(
                    1,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK
                            | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    null,
                    null,
                    null));
    buttonCancel = new JButton();
    buttonCancel.setText("Cancel");
    panel1.add(
            buttonCancel,
            new GridConstraints(
                    0,
                    2,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    null,
                    null));
    final Spacer spacer1 = new Spacer();
    panel1.add(
            spacer1,
            new GridConstraints(
                    0,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    null,
                    null,
                    null));
    buttonOK = new JButton();
    buttonOK.setText("OK");
    panel1.add(
            buttonOK,
            new GridConstraints(
                    0,
                    1,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    null,
                    null));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(7, 8, new Insets(0, 0, 0, 0), -1, -1, false, false));
    contentPane.add(
            panel2,
            new GridConstraints(
                    0,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    null,
                    null,
                    null));
    final JTabbedPane tabbedPane1 = new JTabbedPane();
    panel2.add(
            tabbedPane1,
            new GridConstraints(
                    2,
                    1,
                    1,
                    7,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    null,
                    new Dimension(550, 200),
                    null));
    tabbedPane1.setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(4, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    tabbedPane1.addTab("From Training Job", null, panel3, null);
    panel3.setBorder(
            BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JLabel label1 = new JLabel();
    label1.setText("");
    panel3.add(
            label1,
            new GridConstraints(
                    2,
                    4,
                    1,
                    1,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    null,
                    null));
    final JLabel label2 = new JLabel();
    label2.setText("Training Job:");
    panel3.add(
            label2,
            new GridConstraints(
                    0,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    0,
                    null,
                    new Dimension(30, 20),
                    null,
                    1));
    final JLabel label3 = new JLabel();
    label3.setText("Model Path:");
    panel3.add(
            label3,
            new GridConstraints(
                    1,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK,
                    0,
                    null,
                    new Dimension(30, 20),
                    null,
                    1));
    trainingJobComboBox = new JComboBox();
    panel3.add(
            trainingJobComboBox,
            new GridConstraints(
                    0,
                    1,
                    1,
                    2,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(350, 22),
                    null));
    final JLabel label4 = new JLabel();
    Font label4Font = this.$$$getFont$$$(null, -1, 12, label4.getFont());
    if (label4Font != null) {
      label4.setFont(label4Font);
    }
    label4.setText("Please make sure the model meets the model package specifications.");
    panel3.add(
            label4,
            new GridConstraints(
                    2,
                    1,
                    1,
                    3,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_FIXED,
                    0,
                    null,
                    new Dimension(-1, 18),
                    null));
    modelPackageSpecificationUrl = new JLabel();
    Font modelPackageSpecificationUrlFont = this.$$$getFont$$$(null, -1, 12, modelPackageSpecificationUrl.getFont());
    if (modelPackageSpecificationUrlFont != null) {
      modelPackageSpecificationUrl.setFont(modelPackageSpecificationUrlFont);
    }
    modelPackageSpecificationUrl.setForeground(new Color(-14321221));
    modelPackageSpecificationUrl.setText("View Model Package Specifications");
    panel3.add(
            modelPackageSpecificationUrl,
            new GridConstraints(
                    3,
                    1,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(-1, 18),
                    null));
    trainingJobVersionComboBox = new JComboBox();
    panel3.add(
            trainingJobVersionComboBox,
            new GridConstraints(
                    0,
                    3,
                    1,
                    2,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(100, 22),
                    null));
    modelPathOnObsTextFiled = new JTextField();
    modelPathOnObsTextFiled.setEditable(false);
    modelPathOnObsTextFiled.setEnabled(true);
    modelPathOnObsTextFiled.setText("");
    panel3.add(
            modelPathOnObsTextFiled,
            new GridConstraints(
                    1,
                    1,
                    1,
                    4,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(450, 22),
                    null));
    viewModelOnCloudUrl = new JLabel();
    Font viewModelOnCloudUrlFont = this.$$$getFont$$$(null, -1, 12, viewModelOnCloudUrl.getFont());
    if (viewModelOnCloudUrlFont != null) {
      viewModelOnCloudUrl.setFont(viewModelOnCloudUrlFont);
    }
    viewModelOnCloudUrl.setForeground(new Color(-14321221));
    viewModelOnCloudUrl.setText("View Model on Cloud");
    panel3.add(
            viewModelOnCloudUrl,
            new GridConstraints(
                    3,
                    2,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(-1, 18),
                    null));
    final JLabel label5 = new JLabel();
    label5.setText("Model Source:");
    panel2.add(
            label5,
            new GridConstraints(
                    2,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_NORTHWEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(98, 19),
                    null));
    final JLabel label6 = new JLabel();
    label6.setText("Specifications:");
    panel2.add(
            label6,
            new GridConstraints(
                    4,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(98, 19),
                    null));
    envLabel = new JLabel();
    envLabel.setText("Environment Variables:");
    panel2.add(
            envLabel,
            new GridConstraints(
                    5,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(98, 19),
                    null));
    final Spacer spacer2 = new Spacer();
    panel2.add(
            spacer2,
            new GridConstraints(
                    6,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_VERTICAL,
                    1,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    null,
                    new Dimension(98, 14),
                    null));
    serviceNameLabel = new JLabel();
    serviceNameLabel.setText("Service Name:");
    panel2.add(
            serviceNameLabel,
            new GridConstraints(
                    0,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(120, 19),
                    null));
    serviceNameTextField = new JTextField();
    panel2.add(
            serviceNameTextField,
            new GridConstraints(
                    0,
                    1,
                    1,
                    7,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(550, 22),
                    null));
    stopCheckBox = new JCheckBox();
    stopCheckBox.setText("Auto Stop");
    panel2.add(
            stopCheckBox,
            new GridConstraints(
                    1,
                    2,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_FIXED,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    null,
                    null));
    autoStopTimeSpinner = new JSpinner();
    autoStopTimeSpinner.setEnabled(false);
    autoStopTimeSpinner.setName("");
    autoStopTimeSpinner.setToolTipText("");
    autoStopTimeSpinner.setVisible(true);
    panel2.add(
            autoStopTimeSpinner,
            new GridConstraints(
                    1,
                    3,
                    1,
                    2,
                    GridConstraints.ANCHOR_EAST,
                    GridConstraints.FILL_VERTICAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    0, null,
                    new Dimension(40, 22),
                    null,
                    1));
    final JScrollPane scrollPane1 = new JScrollPane();
    panel2.add(
            scrollPane1,
            new GridConstraints(
                    5,
                    1,
                    1,
                    7,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    null,
                    null,
                    null));
    scrollPane1.setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    envTextArea = new JTextArea();
    envTextArea.setLineWrap(true);
    envTextArea.setRows(2);
    envTextArea.setWrapStyleWord(true);
    scrollPane1.setViewportView(envTextArea);
    specComboBox = new JComboBox();
    panel2.add(
            specComboBox,
            new GridConstraints(
                    4,
                    1,
                    1,
                    3,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(250, 22),
                    null));
    hoursLaterTextField = new JLabel();
    hoursLaterTextField.setEnabled(false);
    hoursLaterTextField.setText("hour(s) later");
    panel2.add(
            hoursLaterTextField,
            new GridConstraints(
                    1,
                    5,
                    1,
                    2,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_VERTICAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    null,
                    null));
    final JLabel label7 = new JLabel();
    label7.setText("Compute Nodes:");
    panel2.add(
            label7,
            new GridConstraints(
                    4,
                    5,
                    1,
                    1,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    0,
                    null,
                    null,
                    null));
    numSpinner = new JSpinner();
    panel2.add(
            numSpinner,
            new GridConstraints(
                    4,
                    6,
                    1,
                    1,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    GridConstraints.SIZEPOLICY_FIXED,
                    null,
                    new Dimension(60, 22),
                    null));
    final Spacer spacer3 = new Spacer();
    panel2.add(
            spacer3,
            new GridConstraints(
                    3,
                    0,
                    1,
                    1,
                    GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_VERTICAL,
                    1,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    null,
                    new Dimension(98, 14),
                    null));
    refreshLabel = new JLabel();
    refreshLabel.setText("");
    panel2.add(
            refreshLabel,
            new GridConstraints(
                    4,
                    4,
                    1,
                    1,
                    GridConstraints.ANCHOR_WEST,
                    GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED,
                    0,
                    null,
                    null,
                    null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }

  /**
   * @noinspection ALL
   */
  private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
    if (currentFont == null) {
      return null;
    }
    String resultName;
    if (fontName == null) {
      resultName = currentFont.getName();
    } else {
      Font testFont = new Font(fontName, Font.PLAIN, 10);
      if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
        resultName = fontName;
      } else {
        resultName = currentFont.getName();
      }
    }
    return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
  }
}
