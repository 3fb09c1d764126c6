package com.huawei.modelarts.ui;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.explorer.JobInfo;
import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.util.MyNodeTree;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.LoadingNode;
import com.intellij.ui.SpeedSearchBase;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.containers.Convertor;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UI of previous training jobs
 */
public class ExplorerToolWindow {
    private static final String ROOT_NODE_NAME = "Training Jobs";
    private final Project project;
    private JPanel contentPanel;
    private Tree trainingJobsTree;
    private JLabel searchOfLabel;

    private ToolWindow jobDetailToolWindow;

    private Map<Long, JobInfo> jobInfoMap;

    // cached version lists, keyed by job id
    private Map<Long, List<JobVersionInfo>> versionListMap;

    /**
     * "Deploy to Service" popup
     */
    private JPopupMenu popMenu;

    private StringBuilder input; // real input from keyboards, no backspace

    private MyNodeTree renderer;

    public ExplorerToolWindow(ToolWindow toolWindow, @NotNull Project project) {
        jobInfoMap = new HashMap<>();
        versionListMap = new HashMap<>();
        input = new StringBuilder();
        renderer = new MyNodeTree();
        this.project = project;
        initTree();
        addListener();
    }

    private void addListener() {
        trainingJobsTree.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    searchOfLabel.setVisible(false);
                    searchOf(String.valueOf(input));
                    return;
                }
                searchOfLabel.setVisible(false);
                char c = e.getKeyChar();
                // search for numbers, letters, hyphens and underscores
                if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c == '-')
                        || (c == '_')) {
                    input.append(c);
                }
                // The backspace key is pressed
                if (!StringUtils.equals("", String.valueOf(input)) && e.getKeyChar() == '\b') {
                    input.deleteCharAt(input.length() - 1);
                }
                searchOf(String.valueOf(input));
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });

        trainingJobsTree.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.isTemporary()) {
                    return;
                }
                searchOfLabel.setVisible(false);
                input = new StringBuilder();
                searchOf(String.valueOf(input));
            }
        });

        trainingJobsTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                boolean doubleClick = e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1;
                if (!doubleClick) {
                    return;
                }
                DefaultMutableTreeNode lastSelectedNode =
                        (DefaultMutableTreeNode) trainingJobsTree.getLastSelectedPathComponent();
                if (lastSelectedNode == null) {
                    return;
                }
                if (trainingJobsTree.getModel().isLeaf(lastSelectedNode)) {
                    openTrainingJobDetailToolWindow(lastSelectedNode);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (GeneralService.isMindStudio()) {
                    return;
                }
                if (e.getButton() != MouseEvent.BUTTON3) {
                    return;
                }
                DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) trainingJobsTree.getLastSelectedPathComponent();
                if (node == null || node.isRoot()) {
                    return;
                }

                Rectangle bounds = trainingJobsTree.getPathBounds(trainingJobsTree.getSelectionPath());
                int x = bounds != null ? bounds.x + (int) bounds.getWidth() + 1 : 1;
                int y = bounds != null ? bounds.y + 5 : 5;

                popMenu.show(trainingJobsTree, x, y);
            }
        });

        trainingJobsTree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                DefaultMutableTreeNode jobNode =
                        (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                if (jobNode == null) {
                    return;
                }
                if (jobNode.isRoot()) {
                    initTree();
                } else {
                    addTreeExpanded(jobNode);
                }
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
            }
        });
    }

    private boolean searchOf(String input) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) trainingJobsTree.getModel().getRoot();
        rootNode.removeAllChildren();

        List<JobInfo> jobInfoList = new ArrayList<>();
        for (JobInfo jobInfo : this.jobInfoMap.values()) {
            if (jobInfo.getJobName().indexOf(input) != -1) {
                jobInfoList.add(jobInfo);
            }
        }
        addTree(jobInfoList, rootNode);
        if (CollectionUtils.isEmpty(jobInfoList)) {
            return false;
        }
        return true;
    }

    public void addTreeExpanded(DefaultMutableTreeNode jobNode) {
        JobInfo jobInfo = (JobInfo) jobNode.getUserObject();
        List<JobVersionInfo> jobVersionInfoList = getJobVersionList(jobInfo.getJobName());
        if (CollectionUtils.isEmpty(jobVersionInfoList)) {
            return;
        }
        if (jobNode.getChildCount() != 0) {
            DefaultTreeModel model = (DefaultTreeModel) trainingJobsTree.getModel();
            int childrenCount = jobNode.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                model.removeNodeFromParent((MutableTreeNode) jobNode.getChildAt(0));
            }
        }

        for (int i = 0; i < jobVersionInfoList.size(); i++) {
            JobVersionInfo jobVersionInfo = jobVersionInfoList.get(i);
            DefaultTreeModel model = (DefaultTreeModel) trainingJobsTree.getModel();
            DefaultMutableTreeNode versionNode = new DefaultMutableTreeNode(jobVersionInfo);
            versionNode.setAllowsChildren(false);
            model.insertNodeInto(versionNode, jobNode, jobNode.getChildCount());
        }
    }

    public List<JobVersionInfo> getJobVersionList(String jobName) {
        JobInfo job = getJobInfo(jobName);
        if (job == null) {
            return new ArrayList<>();
        }
        long jobId = job.getJobId();
        List<JobVersionInfo> versionList = versionListMap.getOrDefault(jobId, null);
        if (versionList != null) {
            return versionList;
        }
        versionList = TrainingService.getTrainJobVersionList(jobId);
        if (versionList == null) {
            return new ArrayList<>();
        }
        for (JobVersionInfo versionInfo : versionList) {
            versionInfo.setJobName(jobName);
            versionInfo.setJobID(jobId);
        }
        setVersionListMap(jobId, versionList);
        return versionList;
    }

    private void openTrainingJobDetailToolWindow(DefaultMutableTreeNode lastSelectedNode) {
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        if (jobDetailToolWindow == null) {
            jobDetailToolWindow = toolWindowManager.registerToolWindow("ModelArts Training Job", true,
                    ToolWindowAnchor.BOTTOM);
        }

        JobVersionInfo version = (JobVersionInfo) lastSelectedNode.getUserObject();
        String displayName = version.getJobName() + " | " + version.getVersionName();
        ContentManager contentManager = jobDetailToolWindow.getContentManager();
        Content[] contents = contentManager.getContents();
        for (Content content : contents) {
            if (content.getDisplayName().equals(displayName)) {
                contentManager.setSelectedContent(content);
                jobDetailToolWindow.show(null);
                return;
            }
        }

        TrainingJobDetailToolWindow trainingJobDetailToolWindow = new TrainingJobDetailToolWindow(version);
        trainingJobDetailToolWindow.setDisplayName(displayName);
        Content newContent = contentManager.getFactory().createContent(trainingJobDetailToolWindow.getContentPanel(),
                trainingJobDetailToolWindow.getDisplayName(), false);
        contentManager.addContent(newContent);
        contentManager.setSelectedContent(newContent);

        jobDetailToolWindow.show(null);
    }

    public void initTree() {
        // refresh training jobs
        // create tree node
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ROOT_NODE_NAME);
        // create jobInfo nodes

        if (SingleInstance.getInstance().loginSuccess) {
            setJobInfoList();
        }
        List<JobInfo> jobInfoList = new ArrayList<>();
        for (JobInfo jobInfo : jobInfoMap.values()) {
            jobInfoList.add(jobInfo);
        }

        initTreeStyle();
        addTree(jobInfoList, root);

        createDeployPopupMenu();
    }

    private void initTreeStyle() {
        new SpeedSearchBase<JTree>(trainingJobsTree) {
            @Override
            protected int getSelectedIndex() {
                int[] selectionRows = myComponent.getSelectionRows();
                return selectionRows == null || selectionRows.length == 0 ? -1 : selectionRows[0];
            }

            @NotNull
            @Override
            protected Object[] getAllElements() {
                TreePath[] arr = new TreePath[myComponent.getRowCount()];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = myComponent.getPathForRow(i);
                }
                JBIterable<TreePath> paths = JBIterable.of(arr);
                if (paths == null) {
                    return null;
                }
                return paths.filter(o -> !(o.getLastPathComponent() instanceof LoadingNode))
                        .toArray(new TreePath[0]);
            }

            @Nullable
            @Override
            protected String getElementText(Object element) {
                TreePath path = (TreePath) element;
                Convertor<TreePath, String> convertor = treePath -> path.getLastPathComponent().toString();
                String text = convertor.convert(path);
                if (text == null) {
                    return convertor.convert(path);
                }
                return text;
            }

            @Override
            protected void selectElement(Object element, String selectedText) {
                TreeUtil.selectPath(myComponent, (TreePath) element);
            }
        };

        // row height of the tree
        trainingJobsTree.setRowHeight(20);

        renderer.setOpenIcon(IconLoader.getIcon("/icons/sourceFolder.svg"));
        renderer.setClosedIcon(IconLoader.getIcon("/icons/sourceFolder.svg"));

        trainingJobsTree.setCellRenderer(renderer);
    }

    private void addTree(List<JobInfo> jobInfoList, DefaultMutableTreeNode root) {
        if (CollectionUtils.isNotEmpty(jobInfoList)) {
            root.removeAllChildren();
            jobInfoList = getOrderJobInfoList(jobInfoList);
            for (JobInfo jobInfo : jobInfoList) {
                DefaultMutableTreeNode job = new DefaultMutableTreeNode(jobInfo);
                root.add(job);

            }
        }
        trainingJobsTree.setModel(new DefaultTreeModel(root, true));
    }

    public void addTrees(List<JobInfo> jobInfoList, DefaultMutableTreeNode root, JobInfo newJob) {
        root.removeAllChildren();
        root.add(new DefaultMutableTreeNode(newJob));
        if (CollectionUtils.isNotEmpty(jobInfoList)) {
            jobInfoList = getOrderJobInfoList();
            for (JobInfo jobInfo : jobInfoList) {
                DefaultMutableTreeNode job = new DefaultMutableTreeNode(jobInfo);
                root.add(job);
            }
        }
        trainingJobsTree.setModel(new DefaultTreeModel(root, true));
    }

    private void createDeployPopupMenu() {
        if (GeneralService.isMindStudio()) {
            return;
        }
        popMenu = new JPopupMenu();

        JMenuItem deployItem = new JMenuItem("Deploy to Service");
        deployItem.addActionListener(e -> {
            DeployToServiceDialog dialog = new DeployToServiceDialog(project);
            dialog.setTitle(GeneralService.getDeduceDialogTitle());
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setSize(830, 450);
            dialog.setVisible(true);
        });
        popMenu.add(deployItem);
    }

    private void setJobInfoList() {
        clearWindowData();
        List<JobInfo> jobList = TrainingService.getTrainProjectJobInfo();
        if (null == jobList || jobList.size() == 0) {
            return;
        }
        for (JobInfo jobInfo : jobList) {
            jobInfoMap.put(jobInfo.getJobId(), jobInfo);
        }
    }

    public JPanel getContent() {
        return contentPanel;
    }

    private JobInfo getJobInfo(String jobName) {
        for (JobInfo job : jobInfoMap.values()) {
            if (job.getJobName().equals(jobName)) {
                return job;
            }
        }
        return null;
    }


    /**
     * Order by time
     */
    public List<JobInfo> getOrderJobInfoList() {
        List list = new ArrayList<>(jobInfoMap.values());
        Collections.sort(list, new Comparator<JobInfo>() {

            @Override
            public int compare(JobInfo o1, JobInfo o2) {
                if (o1.getCreateTime() < o2.getCreateTime()) {
                    return 1;
                } else if (o1.getCreateTime() > o2.getCreateTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    private List<JobInfo> getOrderJobInfoList(List<JobInfo> jobInfoList) {
        Collections.sort(jobInfoList, new Comparator<JobInfo>() {

            @Override
            public int compare(JobInfo o1, JobInfo o2) {
                if (o1.getCreateTime() < o2.getCreateTime()) {
                    return 1;
                } else if (o1.getCreateTime() > o2.getCreateTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return jobInfoList;
    }

    public Tree getTrainingJobsTree() {
        return trainingJobsTree;
    }

    public void setVersionListMap(Long jobId, List<JobVersionInfo> versionList) {
        this.versionListMap.put(jobId, versionList);
    }

    public Map<Long, List<JobVersionInfo>> getVersionListMap() {
        return versionListMap;
    }

    public void setJobInfoMap(Long jobId, JobInfo newJob) {
        this.jobInfoMap.put(jobId, newJob);
    }

    public Map<Long, JobInfo> getJobInfoMap() {
        return jobInfoMap;
    }

    /**
     * @param jobName     jobName
     * @param versionName versionName
     * @return JobVersionInfo
     */
    JobVersionInfo getJobSelectedVersion(String jobName, String versionName) {
        List<JobVersionInfo> versionList = getJobVersionList(jobName);
        for (JobVersionInfo version : versionList) {
            if (version.getVersionName().equals(versionName)) {
                return version;
            }
        }
        return null;
    }

    private void clearWindowData() {
        jobInfoMap.clear();
        versionListMap.clear();
    }

    public void clearToolWindow() {
        if (null == jobDetailToolWindow) {
            return;
        }
        ContentManager contentManager = jobDetailToolWindow.getContentManager();
        contentManager.removeAllContents(true);
    }

    public void clearSelection() {
        if (null == trainingJobsTree) {
            return;
        }
        trainingJobsTree.clearSelection();
    }

    public void onReload() {
        initTree();
    }

    public void setRenderer(MyNodeTree renderer) {
        this.renderer = renderer;
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        contentPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, getFont(null, -1, -1, scrollPane1.getFont()), null));
        trainingJobsTree = new Tree();
        scrollPane1.setViewportView(trainingJobsTree);
        searchOfLabel = new JLabel();
        searchOfLabel.setText("");
        contentPanel.add(searchOfLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(2, 0, 0, 0), -1, -1, false, false));
        contentPanel.add(panel1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setEnabled(false);
        label2.setText("");
        panel1.add(label2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setEnabled(false);
        label3.setText("");
        panel1.add(label3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        contentPanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPanel;
    }

    private Font getFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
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
