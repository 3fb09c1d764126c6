package com.huawei.modelarts.action;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.ui.EditTrainingConfigDialog;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import standin.host.PluginXml;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper for the training jobs: a project folder with a boot file, training data in the
 * stand-in object store, the plug-in's actions as the host registers them, and the training
 * configuration dialog as a user fills it.
 */
final class TrainingProject {
    final Path dir;

    final Project project;

    TrainingProject(Path dir, String bootFile) throws Exception {
        // The run state updates look the actions up by their plugin.xml ids.
        if (ActionManager.getInstance().getAction("MAToolkit.startMATrain") == null) {
            PluginXml.load(TrainingProject.class.getClassLoader());
        }
        StandInCloud.login();
        this.dir = dir;
        project = new ProjectImpl(dir.getFileName().toString(), dir.toString());
        Files.writeString(dir.resolve("train.py"), bootFile);
        Path data = Files.createDirectories(Path.of(System.getProperty("obs.data.dir"), "ma-demo-bj4", "data"));
        Files.writeString(data.resolve("numbers.txt"), "1 2 3\n");
    }

    /** Performs the action on the event thread, as the toolbar does (a modal dialog blocks it). */
    void perform(AnAction action) {
        SwingUtilities.invokeLater(() -> action.actionPerformed(AnActionEvent.createFromDataContext("MainToolbar",
                new Presentation(), DataContext.of(Map.of(CommonDataKeys.PROJECT, project)))));
    }

    /** The training configuration dialog once it shows (looked up after the events queued so far). */
    static EditTrainingConfigDialog dialog() throws Exception {
        return (EditTrainingConfigDialog) window(window -> window instanceof EditTrainingConfigDialog);
    }

    /** The first showing window that the test accepts, once there is one (looked up on the event thread). */
    static Window window(Predicate<Window> test) throws Exception {
        return waitFor(() -> {
            try {
                return onEdt(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && test.test(window)) {
                            return window;
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10);
    }

    /** Sets the job name, OBS paths and boot file as a user types or picks them. */
    static void fill(EditTrainingConfigDialog dialog, String jobName, Path bootFile) throws Exception {
        onEdt(() -> {
            JComboBox<?> name = field(dialog, "jobNameComboBox");
            name.setSelectedItem(jobName);
            ((JTextField) field(dialog, "obsPathTextField")).setText("/ma-demo-bj4/out/");
            ((JTextField) field(dialog, "dataPathOnObsTextField")).setText("/ma-demo-bj4/data/");
            ((TextFieldWithBrowseButton) field(dialog, "bootFilePathTextFieldWithBrowseButton"))
                    .setText(bootFile.toString());
            return null;
        });
    }

    /** Picks the engine, then the first specification (or pool) whose text starts with the given one. */
    static String choose(EditTrainingConfigDialog dialog, String engine, String spec) throws Exception {
        return onEdt(() -> {
            ((JComboBox<?>) field(dialog, "aiEngineNameComboBox")).setSelectedItem(engine);
            JComboBox<?> specs = field(dialog, "trainingInstanceTypeComboBox");
            for (int i = specs.getItemCount() - 1; i >= 0; i--) {
                if (String.valueOf(specs.getItemAt(i)).startsWith(spec)) {
                    specs.setSelectedIndex(i);
                }
            }
            return (String) specs.getSelectedItem();
        });
    }

    /** Opens the configuration with Run, fills it and starts the training with "Apply and Run". */
    void runFirst(String jobName) throws Exception {
        perform(new TrainingAction());
        EditTrainingConfigDialog dialog = dialog();
        fill(dialog, jobName, dir.resolve("train.py"));
        click(dialog, "buttonOK");
    }

    /** Clicks a button or an icon label of the dialog (later, on the event thread). */
    static void click(EditTrainingConfigDialog dialog, String name) throws Exception {
        JComponent c = field(dialog, name);
        SwingUtilities.invokeLater(() -> {
            if (c instanceof JButton) {
                ((JButton) c).doClick();
            } else {
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1,
                        false, MouseEvent.BUTTON1));
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @SuppressWarnings("unchecked")
    static <T> T onEdt(Callable<T> callable) throws Exception {
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    /** Polls until the value is not null (or true), or fails after the given seconds. */
    static <T> T waitFor(Supplier<T> value, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out after " + seconds + " s.");
    }

    /** The "ModelArts Event Log" console's text once it holds the text the given number of times. */
    String log(String text, int times) throws InterruptedException {
        ConsoleViewImpl view = (ConsoleViewImpl) SingleInstance.getInstance().getMAEventLogWindow(project).getView();
        return waitFor(() -> view.getText().split(java.util.regex.Pattern.quote(text), -1).length > times ? view.getText() : null, 60);
    }

    /** The console of a tab of "ModelArts Training Log". */
    static ConsoleViewImpl console(Component component) {
        if (component instanceof ConsoleViewImpl) {
            return (ConsoleViewImpl) component;
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents()
                : new Component[0]) {
            ConsoleViewImpl found = console(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
