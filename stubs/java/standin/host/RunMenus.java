// Stand-in for the IntelliJ Platform and the MindStudio host (not available here): the host's Run
// menu (run configurations, the registered runners) and a MindStudio menu publishing its topics.
package standin.host;

import com.huawei.mindstudio.ascend.util.message.MsgContext;
import com.huawei.mindstudio.ascend.util.message.TestMsgContext;
import com.huawei.mindstudio.ascend.util.message.deploy.ModelArtsDeployStartNotifier;
import com.huawei.mindstudio.ascend.util.message.deploy.ModelArtsDeployStopNotifier;
import com.huawei.mindstudio.ascend.util.message.test.tf.ModelArtsTFStartNotifier;
import com.huawei.mindstudio.ascend.util.message.test.tf.ModelArtsTFStopNotifier;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.messages.MessageBus;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.JTextComponent;

/**
 * The Run menu: "Edit Configurations..." (add configurations of the registered types, edit them in
 * the type's {@link SettingsEditor}), the configuration to run, and Run/Debug of it through the
 * first registered runner whose {@code canRun} accepts it, after the project's {@link Deployment}
 * upload; the run's content is a bottom tab. The configurations are kept in
 * {@code <config>/options/runConfigurations.xml}. The MindStudio menu publishes the four MindStudio
 * topics on the project's message bus, with a context filled in from a form and the "MindStudio"
 * console.
 */
final class RunMenus {
    private static final String[] FIELDS = {"opName", "obsOpPath", "obsDataPath", "uploadFileMap", "engineID",
        "specID", "workerServerNum", "codeDirPath", "startUpFilePath", "dataDirPath", "params"};

    private final HostExample host;

    private final PluginXml plugin;

    private final Project project;

    private final List<RunConfiguration> configurations = new ArrayList<>();

    private String selectedName;

    private final Map<String, JTextComponent> form = new LinkedHashMap<>();

    private ConsoleViewImpl mindStudioConsole;

    RunMenus(HostExample host, PluginXml plugin, Project project) {
        this.host = host;
        this.plugin = plugin;
        this.project = project;
    }

    /**
     * Run configurations are kept in one application-wide file under the options directory, so
     * every project shares them, whereas the IntelliJ Platform keeps a project's run
     * configurations with that project.
     */
    private static File file() {
        return new File(PathManager.getOptionsPath(), "runConfigurations.xml");
    }

    /** Reads the stored run configurations (those of types no longer registered are skipped). */
    void load() {
        File file = file();
        if (!file.isFile()) {
            return;
        }
        try {
            Element component = new SAXBuilder().build(file).getRootElement().getChild("component");
            for (Object child : component.getChildren("configuration")) {
                Element element = (Element) child;
                ConfigurationFactory factory = factory(element.getAttributeValue("type"),
                        element.getAttributeValue("factoryName"));
                // A configuration whose type is not registered is dropped here and is then lost at
                // the next save, whereas the IntelliJ Platform keeps such configurations as
                // unknown ones and writes them back unchanged.
                if (factory == null) {
                    System.err.println("No configuration type " + element.getAttributeValue("type"));
                    continue;
                }
                RunConfiguration configuration = factory.createConfiguration(element.getAttributeValue("name"),
                        factory.createTemplateConfiguration(project));
                configuration.readExternal(element);
                configurations.add(configuration);
                if ("true".equals(element.getAttributeValue("selected"))) {
                    selectedName = configuration.getName();
                }
            }
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
    }

    /** Writes the run configurations through their {@code writeExternal}. */
    void save() {
        Element component = new Element("component").setAttribute("name", "RunManager");
        for (RunConfiguration configuration : configurations) {
            Element element = new Element("configuration").setAttribute("name", configuration.getName())
                    .setAttribute("type", configuration.getType().getId())
                    .setAttribute("factoryName", configuration.getFactory().getName());
            if (configuration == selected()) {
                element.setAttribute("selected", "true");
            }
            configuration.writeExternal(element);
            component.addContent(element);
        }
        try (OutputStream out = new FileOutputStream(file())) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(new Element("application")
                    .addContent(component)), out);
        } catch (Exception e) {
            System.err.println("Cannot save " + file() + ": " + e);
        }
    }

    private ConfigurationFactory factory(String typeId, String factoryName) {
        for (ConfigurationType type : plugin.configurationTypes) {
            if (type.getId().equals(typeId)) {
                ConfigurationFactory[] factories = type.getConfigurationFactories();
                for (ConfigurationFactory factory : factories) {
                    if (factory.getName().equals(factoryName)) {
                        return factory;
                    }
                }
                return factories.length > 0 ? factories[0] : null;
            }
        }
        return null;
    }

    private RunConfiguration selected() {
        return configurations.stream().filter(c -> c.getName().equals(selectedName)).findFirst()
                .orElse(configurations.isEmpty() ? null : configurations.get(0));
    }

    JMenu runMenu() {
        JMenu menu = new JMenu("Run");
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                menu.removeAll();
                RunConfiguration selected = selected();
                for (Executor executor : new Executor[]{DefaultRunExecutor.getRunExecutorInstance(),
                    DefaultDebugExecutor.getDebugExecutorInstance()}) {
                    String text = executor.getActionName() + (selected == null ? "" : " '" + selected.getName() + "'");
                    menu.add(HostExample.item(text, a -> execute(executor, selected))).setEnabled(selected != null);
                }
                ButtonGroup group = new ButtonGroup();
                for (RunConfiguration configuration : configurations) {
                    JRadioButtonMenuItem item = new JRadioButtonMenuItem(configuration.getName(),
                            configuration.getIcon(), configuration == selected);
                    item.addActionListener(a -> selectedName = configuration.getName());
                    if (group.getButtonCount() == 0) {
                        menu.addSeparator();
                    }
                    group.add(item);
                    menu.add(item);
                }
                menu.addSeparator();
                menu.add(HostExample.item("Edit Configurations...", a -> editConfigurations()));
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

    private void error(JComponent parent, String title, String message) {
        JOptionPane.showMessageDialog(parent == null ? host.frame() : parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    private void execute(Executor executor, RunConfiguration configuration) {
        try {
            configuration.checkConfiguration();
            ProgramRunner<?> runner = plugin.runners.stream().filter(r -> r.canRun(executor.getId(), configuration))
                    .findFirst().orElseThrow(() -> new ExecutionException("No runner can " + executor.getActionName()
                            + " '" + configuration.getName() + "'"));
            ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, configuration, project);
            environment.setCallback(descriptor -> javax.swing.SwingUtilities.invokeLater(() ->
                    host.showBottomTab(executor.getActionName() + ": " + descriptor.getDisplayName(), runPanel(descriptor))));
            String uploaded = Deployment.upload(project);
            if (uploaded != null) {
                WindowManager.getInstance().getStatusBar(project).setInfo(uploaded);
            }
            runner.execute(environment);
        } catch (ConfigurationException e) {
            error(null, e.getTitle(), e.getMessage());
        } catch (ExecutionException e) {
            error(null, executor.getActionName(), e.getMessage());
        }
    }

    /** The run's content with Stop (ends its process) and Close (removes the tab). */
    private JComponent runPanel(RunContentDescriptor descriptor) {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        ProcessHandler handler = descriptor.getProcessHandler();
        JButton stop = new JButton("Stop");
        stop.addActionListener(e -> handler.destroyProcess());
        stop.setEnabled(handler != null);
        JButton close = new JButton("Close");
        close.addActionListener(e -> host.removeBottomTab(panel));
        buttons.add(stop);
        buttons.add(close);
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(descriptor.getComponent() != null ? descriptor.getComponent()
                : new JLabel("The run prints into its own tool window."), BorderLayout.CENTER);
        return panel;
    }

    /** Edits copies of the configurations; Apply and OK store them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void editConfigurations() {
        JDialog dialog = new JDialog(host.frame(), "Run/Debug Configurations", true);
        DefaultListModel<RunConfiguration> model = new DefaultListModel<>();
        configurations.forEach(c -> model.addElement(c.clone()));
        JList<RunConfiguration> list = new JList<>(model);
        JTextField name = new JTextField();
        JPanel editorHolder = new JPanel(new BorderLayout());
        RunConfiguration[] current = {null};
        SettingsEditor[] editor = {null};
        Runnable show = () -> {
            if (editor[0] != null) {
                editor[0].dispose();
                editor[0] = null;
            }
            editorHolder.removeAll();
            current[0] = list.getSelectedValue();
            name.setEnabled(current[0] != null);
            name.setText(current[0] == null ? "" : current[0].getName());
            if (current[0] != null) {
                editor[0] = current[0].getConfigurationEditor();
                editor[0].resetFrom(current[0]);
                editorHolder.add(new JScrollPane(editor[0].getComponent()));
            }
            editorHolder.revalidate();
            editorHolder.repaint();
        };
        java.util.function.BooleanSupplier apply = () -> {
            try {
                if (current[0] != null) {
                    editor[0].applyTo(current[0]);
                    current[0].setName(name.getText().trim());
                    list.repaint();
                }
            } catch (ConfigurationException e) {
                error(editorHolder, e.getTitle(), e.getMessage());
                return false;
            }
            configurations.clear();
            for (int i = 0; i < model.size(); i++) {
                configurations.add(model.get(i).clone());
            }
            if (current[0] != null) {
                selectedName = current[0].getName();
            }
            save();
            return true;
        };
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != current[0]) {
                if (current[0] != null && model.contains(current[0])) {
                    try {
                        editor[0].applyTo(current[0]);
                        current[0].setName(name.getText().trim());
                    } catch (ConfigurationException ex) {
                        error(editorHolder, ex.getTitle(), ex.getMessage());
                    }
                }
                show.run();
            }
        });
        JButton add = new JButton("+");
        add.addActionListener(e -> {
            ConfigurationType type = plugin.configurationTypes.size() == 1 ? plugin.configurationTypes.get(0)
                    : (ConfigurationType) JOptionPane.showInputDialog(dialog, "Type:", "Add Configuration",
                            JOptionPane.PLAIN_MESSAGE, null, plugin.configurationTypes.toArray(), null);
            if (type == null) {
                return;
            }
            // The new configuration always comes from the type's first factory, whereas the
            // IntelliJ Platform lets the user choose when a type has several factories.
            ConfigurationFactory factory = type.getConfigurationFactories()[0];
            RunConfiguration configuration = factory.createConfiguration("Unnamed " + (model.size() + 1),
                    factory.createTemplateConfiguration(project));
            configuration.onNewConfigurationCreated();
            model.addElement(configuration);
            list.setSelectedValue(configuration, true);
        });
        JButton remove = new JButton("-");
        remove.addActionListener(e -> {
            if (current[0] != null) {
                model.removeElement(current[0]);
            }
        });
        JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        listButtons.add(add);
        listButtons.add(remove);
        JPanel left = new JPanel(new BorderLayout());
        left.add(listButtons, BorderLayout.NORTH);
        left.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel right = new JPanel(new BorderLayout(4, 4));
        JPanel namePanel = new JPanel(new BorderLayout(4, 0));
        namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
        namePanel.add(name, BorderLayout.CENTER);
        right.add(namePanel, BorderLayout.NORTH);
        right.add(editorHolder, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        JButton applyButton = new JButton("Apply");
        ok.addActionListener(e -> {
            if (apply.getAsBoolean()) {
                dialog.dispose();
            }
        });
        applyButton.addActionListener(e -> apply.getAsBoolean());
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(applyButton);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        split.setDividerLocation(220);
        dialog.add(split, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        RunConfiguration selected = selected();
        list.setSelectedIndex(selected == null ? -1 : configurations.indexOf(selected));
        if (selected == null) {
            show.run();
        }
        dialog.setSize(900, 650);
        dialog.setLocationRelativeTo(host.frame());
        dialog.setVisible(true);
        if (editor[0] != null) {
            editor[0].dispose();
        }
    }

    JMenu mindStudioMenu() {
        JMenu menu = new JMenu("MindStudio");
        menu.add(HostExample.item("Start TF Test...", e -> start(true)));
        menu.add(HostExample.item("Stop TF Test", e -> stop(true)));
        menu.addSeparator();
        menu.add(HostExample.item("Start Operator Deploy...", e -> start(false)));
        menu.add(HostExample.item("Stop Operator Deploy", e -> stop(false)));
        return menu;
    }

    /** The "MindStudio" console, shown as a bottom tab. */
    private ConsoleViewImpl console() {
        if (mindStudioConsole == null) {
            mindStudioConsole = new ConsoleViewImpl(project, true);
        }
        host.showBottomTab("MindStudio", mindStudioConsole.getComponent());
        return mindStudioConsole;
    }

    /** Publishes on a pooled thread, as the handlers run the whole upload/job in the publishing thread. */
    private void publish(String what, java.util.function.Consumer<MessageBus> publishing) {
        ConsoleViewImpl console = console();
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                publishing.accept(project.getMessageBus());
            } catch (RuntimeException e) {
                console.print(what + " failed: " + e + "\n", ConsoleViewContentType.ERROR_OUTPUT);
                throw e;
            }
        });
    }

    private void start(boolean tfTest) {
        TestMsgContext context = askContext(tfTest ? "Start TF Test" : "Start Operator Deploy");
        if (context == null) {
            return;
        }
        context.setConsoleView(console());
        if (tfTest) {
            publish("TF test start", bus -> bus.syncPublisher(ModelArtsTFStartNotifier.TF_START_TOPIC).tfTestStart(context));
        } else {
            publish("Deploy start", bus -> bus.syncPublisher(ModelArtsDeployStartNotifier.DEPLOY_START_TOPIC)
                    .deployStart(context));
        }
    }

    private void stop(boolean tfTest) {
        MsgContext context = new MsgContext();
        context.setConsoleView(console());
        if (tfTest) {
            publish("TF test stop", bus -> bus.syncPublisher(ModelArtsTFStopNotifier.TF_STOP_TOPIC).tfTestStop(context));
        } else {
            publish("Deploy stop", bus -> bus.syncPublisher(ModelArtsDeployStopNotifier.DEPLOY_STOP_TOPIC)
                    .deployStop(context));
        }
    }

    /** The form of a start message (its values are kept for the next time); null when cancelled. */
    private TestMsgContext askContext(String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        TestMsgContext defaults = new TestMsgContext();
        for (int row = 0; row < FIELDS.length; row++) {
            String field = FIELDS[row];
            JTextComponent text = form.computeIfAbsent(field, f -> f.equals("uploadFileMap") ? new JTextArea(4, 40)
                    : new JTextField(field.equals("workerServerNum") ? String.valueOf(defaults.getWorkerServerNum())
                            : field.endsWith("ID") ? "0" : "", 40));
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0;
            panel.add(new JLabel(field.equals("uploadFileMap") ? "uploadFileMap (obsPath=localPath lines)" : field), c);
            c.gridx = 1;
            c.weightx = 1;
            panel.add(text instanceof JTextArea ? new JScrollPane(text) : text, c);
        }
        while (JOptionPane.showConfirmDialog(host.frame(), panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                TestMsgContext context = new TestMsgContext();
                context.setOpName(value("opName"));
                context.setObsOpPath(value("obsOpPath"));
                context.setObsDataPath(value("obsDataPath"));
                Map<String, String> files = new LinkedHashMap<>();
                for (String line : value("uploadFileMap").split("\\R")) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        files.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
                context.setUploadFileMap(files);
                context.setEngineID(Long.parseLong(value("engineID")));
                context.setSpecID(Long.parseLong(value("specID")));
                context.setWorkerServerNum(Integer.parseInt(value("workerServerNum")));
                context.setCodeDirPath(value("codeDirPath"));
                context.setStartUpFilePath(value("startUpFilePath"));
                context.setDataDirPath(value("dataDirPath"));
                context.setParams(value("params"));
                return context;
            } catch (NumberFormatException e) {
                error(null, title, "engineID, specID and workerServerNum must be numbers: " + e.getMessage());
            }
        }
        return null;
    }

    private String value(String field) {
        return form.get(field).getText().trim();
    }
}
