// Stand-in for the IntelliJ Platform (the host IDE, not available here): a small host that loads
// the plug-in from its plugin.xml and opens a project folder in a frame, as the IDE would.
package standin.host;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetProvider;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.WindowManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The host: {@code java standin.host.HostExample <project folder>}. Loads the plug-in
 * ({@link PluginXml}), initialises its application components, and opens the folder as a project:
 * main menu (File, the plug-in's groups, Run, MindStudio), toolbar, project tree (its selection is
 * the actions' {@code VIRTUAL_FILE}/{@code VIRTUAL_FILE_ARRAY}), tool windows as tabs (left and
 * right ones beside the tree, bottom ones below), and the status bar with the plug-in's widgets.
 * Settings and run configurations are saved when the frame is closed.
 */
public final class HostExample {
    private final PluginXml plugin;

    private final Project project;

    private final JFrame frame;

    private final FileTreeModel treeModel;

    private final JTree tree;

    private final JTabbedPane sideTabs = new JTabbedPane();

    private final JTabbedPane bottomTabs = new JTabbedPane();

    /** Re-read the presentations of the toolbar buttons and top-level menus (every second). */
    private final List<Runnable> updaters = new ArrayList<>();

    private final RunMenus runMenus;

    private HostExample(PluginXml plugin, File folder) {
        this.plugin = plugin;
        this.project = new ProjectImpl(folder.getName(), folder.getPath());
        this.frame = new JFrame(project.getName() + " - " + folder.getPath());
        this.treeModel = new FileTreeModel(folder);
        this.tree = new JTree(treeModel);
        this.runMenus = new RunMenus(this, plugin, project);
    }

    /**
     * Starts the host.
     *
     * @param args the project folder
     * @throws Exception when the plug-in can not be loaded
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1 || !new File(args[0]).isDirectory()) {
            System.err.println("Usage: java standin.host.HostExample <project folder>");
            System.exit(2);
        }
        File folder = new File(args[0]).getCanonicalFile();
        // The opened folder becomes a project with its settings folder, as in the IDE.
        new File(folder, ".idea").mkdirs();
        PluginXml plugin = PluginXml.load(HostExample.class.getClassLoader());
        for (ApplicationComponent component : plugin.components) {
            component.initComponent();
        }
        SwingUtilities.invokeLater(() -> new HostExample(plugin, folder).open());
    }

    Project project() {
        return project;
    }

    JFrame frame() {
        return frame;
    }

    /** The data context of the frame: the project and the project tree's selected files. */
    DataContext dataContext() {
        // The data context holds only the project and the selected files, so an action that asks
        // for any other key, such as PSI_FILE, NAVIGATABLE or EDITOR, gets nothing here, whereas
        // the IDE's project view supplies those keys as well.
        Map<DataKey<?>, Object> data = new HashMap<>();
        data.put(CommonDataKeys.PROJECT, project);
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null && paths.length > 0) {
            VirtualFile[] files = Arrays.stream(paths)
                    .map(p -> new VirtualFile((File) p.getLastPathComponent())).toArray(VirtualFile[]::new);
            data.put(CommonDataKeys.VIRTUAL_FILE, files[0]);
            data.put(CommonDataKeys.VIRTUAL_FILE_ARRAY, files);
        }
        return DataContext.of(data);
    }

    private void open() {
        DataManager.getInstance().setDataContextProvider(this::dataContext);
        runMenus.load();
        ActionManager actions = ActionManager.getInstance();

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(item("Settings...", e -> showSettings()))
                .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        file.addSeparator();
        file.add(item("Exit", e -> exit()));
        menuBar.add(file);
        for (AnAction child : ((ActionGroup) actions.getAction(PluginXml.MAIN_MENU)).getChildren(null)) {
            JMenu menu = child instanceof ActionGroup ? groupMenu((ActionGroup) child, "MainMenu") : null;
            if (menu != null) {
                updaters.add(() -> {
                    Presentation p = update(child, "MainMenu").getPresentation();
                    menu.setText(p.getText());
                    menu.setVisible(p.isVisible());
                    menu.setEnabled(p.isEnabled());
                });
                menuBar.add(menu);
            }
        }
        menuBar.add(runMenus.runMenu());
        menuBar.add(runMenus.mindStudioMenu());
        frame.setJMenuBar(menuBar);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        // Nested groups are flattened into one button per leaf action, popup groups included,
        // whereas the IDE toolbar shows a popup group as a single button that opens a drop-down.
        for (AnAction action : leaves((ActionGroup) actions.getAction(PluginXml.MAIN_TOOLBAR))) {
            JButton button = new JButton();
            button.setFocusable(false);
            button.addActionListener(e -> {
                AnActionEvent event = update(action, "MainToolbar");
                if (event.getPresentation().isEnabled() && event.getPresentation().isVisible()) {
                    action.actionPerformed(event);
                }
            });
            updaters.add(() -> {
                Presentation p = update(action, "MainToolbar").getPresentation();
                button.setText(p.getText());
                button.setIcon(p.getIcon());
                button.setToolTipText(p.getDescription());
                button.setVisible(p.isVisible());
                button.setEnabled(p.isEnabled());
            });
            toolbar.add(button);
        }

        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded,
                    boolean leaf, int row, boolean focus) {
                File f = (File) value;
                String text = f.equals(treeModel.root) ? f.getName() + "  " + f.getPath() : f.getName();
                return super.getTreeCellRendererComponent(t, text, selected, expanded, leaf, row, focus);
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
        JPanel projectPanel = new JPanel(new BorderLayout());
        projectPanel.add(new JScrollPane(tree));
        projectPanel.setBorder(BorderFactory.createTitledBorder("Project"));

        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        manager.addListener(new ToolWindowManager.Listener() {
            @Override
            public void toolWindowRegistered(ToolWindow window) {
                tabsOf(window).addTab(window.getId(), window.getIcon(), window.getComponent());
            }

            @Override
            public void toolWindowShown(ToolWindow window) {
                JTabbedPane tabs = tabsOf(window);
                int index = tabs.indexOfComponent(window.getComponent());
                if (index >= 0) {
                    tabs.setSelectedIndex(index);
                }
            }
        });
        for (PluginXml.ToolWindowEp ep : plugin.toolWindows) {
            ToolWindow window = manager.registerToolWindow(ep.id(), false, ep.anchor());
            if (!ep.icon().isEmpty()) {
                window.setIcon(IconLoader.getIcon(ep.icon(), ep.factory().getClass()));
            }
            ep.factory().init(window);
            // The tab already exists, because registering the window fires toolWindowRegistered.
            // So a window whose factory is not available still shows as an empty tab. Its content
            // is also created at start-up. The IDE instead hides an unavailable tool window and
            // creates the content only when the window is first opened.
            if (ep.factory().shouldBeAvailable(project)) {
                ep.factory().createToolWindowContent(project, window);
            }
        }

        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        for (StatusBarWidgetProvider provider : plugin.widgetProviders) {
            StatusBarWidget widget = provider.getWidget(project);
            if (widget != null) {
                statusBar.addWidget(widget);
            }
        }
        statusBar.setInfo("Project " + project.getName() + " opened");

        JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, projectPanel, sideTabs);
        top.setDividerLocation(280);
        JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottomTabs);
        center.setResizeWeight(0.65);
        center.setDividerLocation(470);
        frame.add(toolbar, BorderLayout.NORTH);
        frame.add(center, BorderLayout.CENTER);
        frame.add(statusBar.getComponent(), BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }

            @Override
            public void windowActivated(WindowEvent e) {
                refreshTree();
            }
        });
        Timer timer = new Timer(1000, e -> updaters.forEach(Runnable::run));
        timer.setInitialDelay(0);
        timer.start();
        frame.setSize(1200, 800);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        SwingUtilities.invokeLater(() -> {
            for (StartupActivity activity : plugin.startupActivities) {
                activity.runActivity(project);
            }
        });
    }

    private JTabbedPane tabsOf(ToolWindow window) {
        return window.getAnchor() == ToolWindowAnchor.BOTTOM ? bottomTabs : sideTabs;
    }

    /** Shows {@code component} in a bottom tab (added once), and selects it. */
    void showBottomTab(String title, JComponent component) {
        int index = bottomTabs.indexOfComponent(component);
        if (index < 0) {
            bottomTabs.addTab(title, component);
            index = bottomTabs.indexOfComponent(component);
        }
        bottomTabs.setSelectedIndex(index);
    }

    void removeBottomTab(JComponent component) {
        bottomTabs.remove(component);
    }

    static JMenuItem item(String text, java.awt.event.ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    /** An event for {@code action} with a copy of its template presentation, after its {@code update}. */
    private AnActionEvent update(AnAction action, String place) {
        // Each update starts from a fresh clone of the template presentation, so anything an
        // earlier update set is lost. The IDE instead keeps one presentation per action and place
        // and carries it from one update to the next.
        AnActionEvent event = AnActionEvent.createFromDataContext(place, action.getTemplatePresentation().clone(),
                dataContext());
        action.update(event);
        return event;
    }

    /** A menu of the group whose items are asked for each time it opens. */
    private JMenu groupMenu(ActionGroup group, String place) {
        JMenu menu = new JMenu(group.getTemplatePresentation().getText());
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                menu.removeAll();
                fill(menu, group, place);
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    /** Adds the group's visible children: popup groups as sub-menus, other groups inline. */
    private void fill(JComponent menu, ActionGroup group, String place) {
        for (AnAction child : group.getChildren(update(group, place))) {
            AnActionEvent event = update(child, place);
            Presentation p = event.getPresentation();
            if (!p.isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup && !((ActionGroup) child).isPopup()) {
                fill(menu, (ActionGroup) child, place);
                continue;
            }
            JMenuItem item = child instanceof ActionGroup ? groupMenu((ActionGroup) child, place) : new JMenuItem();
            item.setText(p.getText());
            item.setIcon(p.getIcon());
            item.setToolTipText(p.getDescription());
            item.setEnabled(p.isEnabled());
            if (!(child instanceof ActionGroup)) {
                // The listener reuses the event from the moment the menu was filled, without
                // calling update again, so the action sees the presentation and selection as they
                // were when the menu opened. The IDE updates the action once more just before
                // performing it.
                item.addActionListener(e -> child.actionPerformed(event));
            }
            menu.add(item);
        }
    }

    private static List<AnAction> leaves(ActionGroup group) {
        List<AnAction> list = new ArrayList<>();
        for (AnAction child : group.getChildren(null)) {
            if (child instanceof ActionGroup) {
                list.addAll(leaves((ActionGroup) child));
            } else {
                list.add(child);
            }
        }
        return list;
    }

    /** The project tree's context menu: the plug-in's project-view actions, then a reload. */
    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path != null && !tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
        JPopupMenu menu = new JPopupMenu();
        fill(menu, (ActionGroup) ActionManager.getInstance().getAction(PluginXml.PROJECT_VIEW_POPUP),
                "ProjectViewPopup");
        menu.addSeparator();
        menu.add(item("Reload from Disk", a -> refreshTree()));
        menu.show(tree, e.getX(), e.getY());
    }

    /** Re-reads the folders from disk, keeping what was expanded and selected. */
    private void refreshTree() {
        Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(treeModel.root));
        TreePath[] selected = tree.getSelectionPaths();
        treeModel.reload();
        if (expanded != null) {
            Collections.list(expanded).forEach(tree::expandPath);
        }
        if (selected != null) {
            tree.setSelectionPaths(Arrays.stream(selected)
                    .filter(p -> ((File) p.getLastPathComponent()).exists()).toArray(TreePath[]::new));
        }
    }

    /** The Settings dialog: the configurables on the left, the selected one's page on the right. */
    private void showSettings() {
        JDialog dialog = new JDialog(frame, "Settings", true);
        List<Configurable> configurables = plugin.configurables;
        CardLayout cards = new CardLayout();
        JPanel pages = new JPanel(cards);
        for (int i = 0; i < configurables.size(); i++) {
            pages.add(configurables.get(i).createComponent(), String.valueOf(i));
            configurables.get(i).reset();
        }
        JList<String> names = new JList<>(configurables.stream().map(Configurable::getDisplayName).toArray(String[]::new));
        names.addListSelectionListener(e -> cards.show(pages, String.valueOf(Math.max(0, names.getSelectedIndex()))));
        names.setSelectedIndex(0);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        JButton apply = new JButton("Apply");
        Timer modified = new Timer(300, e -> apply.setEnabled(configurables.stream().anyMatch(Configurable::isModified)));
        modified.setInitialDelay(0);
        modified.start();
        Runnable close = () -> {
            modified.stop();
            configurables.forEach(Configurable::disposeUIResources);
            dialog.dispose();
        };
        apply.addActionListener(e -> applySettings(dialog, configurables, names));
        ok.addActionListener(e -> {
            if (applySettings(dialog, configurables, names)) {
                close.run();
            }
        });
        cancel.addActionListener(e -> close.run());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close.run();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(names), pages);
        split.setDividerLocation(180);
        dialog.add(split, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setSize(Math.max(dialog.getWidth(), 900), Math.max(dialog.getHeight(), 600));
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    /** Applies every modified page; a {@link ConfigurationException} is shown and stops the rest. */
    private boolean applySettings(JDialog dialog, List<Configurable> configurables, JList<String> names) {
        for (int i = 0; i < configurables.size(); i++) {
            Configurable configurable = configurables.get(i);
            if (!configurable.isModified()) {
                continue;
            }
            try {
                configurable.apply();
            } catch (ConfigurationException e) {
                names.setSelectedIndex(i);
                JOptionPane.showMessageDialog(dialog, e.getMessage(), e.getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        ApplicationManager.getApplication().saveSettings();
        return true;
    }

    /** Saves the application's settings and the run configurations, and ends the host. */
    private void exit() {
        ApplicationManager.getApplication().saveSettings();
        runMenus.save();
        plugin.components.forEach(ApplicationComponent::disposeComponent);
        project.dispose();
        System.exit(0);
    }

    /** The folders and files under the project folder, directories first, read once until reloaded. */
    private static final class FileTreeModel implements TreeModel {
        private final File root;

        private final Map<File, File[]> children = new ConcurrentHashMap<>();

        private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

        FileTreeModel(File root) {
            this.root = root;
        }

        private File[] children(Object parent) {
            return children.computeIfAbsent((File) parent, f -> {
                File[] files = f.listFiles();
                if (files == null) {
                    return new File[0];
                }
                Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                        : a.getName().compareToIgnoreCase(b.getName()));
                return files;
            });
        }

        void reload() {
            children.clear();
            TreeModelEvent event = new TreeModelEvent(this, new TreePath(root));
            listeners.forEach(l -> l.treeStructureChanged(event));
        }

        @Override
        public Object getRoot() {
            return root;
        }

        @Override
        public Object getChild(Object parent, int index) {
            return children(parent)[index];
        }

        @Override
        public int getChildCount(Object parent) {
            return children(parent).length;
        }

        @Override
        public boolean isLeaf(Object node) {
            return !((File) node).isDirectory();
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return Arrays.asList(children(parent)).indexOf(child);
        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(l);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(l);
        }
    }
}
