/*
 * Checks that run-configuration settings survive a save and a restart. It makes a configuration
 * from the type's first factory, opens its editor, fills the private fields through reflection and
 * applies them. It then writes the configuration to XML text and reads that text into a new
 * configuration. A second editor resets from and applies to the new configuration, and the saved
 * training data must hold every value. The SSH entry is never changed, so the test also proves
 * that the entry selected from the start is saved.
 */
package com.huawei.modelarts.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.config.TrainingJobConfigurationType;
import com.huawei.modelarts.config.TrainingJobRunConfiguration;
import com.huawei.modelarts.instance.train.TrainingJobRunConfig;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.RawCommandLineEditor;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * The run configuration's editor: what it applies is saved as XML and comes back after a restart,
 * the SSH config included even when the user kept the entry selected from the start, and the
 * parameters, output and image-save fields too.
 */
class TrainJobRunConfigEditorTest {
    @Test
    void appliedSettingsComeBackFromTheSavedXml() throws Exception {
        Project project = StandInCloud.configuredProject("notebook-pytorch");
        ConfigurationFactory factory = new TrainingJobConfigurationType().getConfigurationFactories()[0];
        TrainingJobRunConfiguration configuration = (TrainingJobRunConfiguration) factory.createConfiguration("train",
                factory.createTemplateConfiguration(project));
        TrainJobRunConfigEditor editor = (TrainJobRunConfigEditor) configuration.getConfigurationEditor();
        // The platform's SettingsEditor creates its component on the first getComponent call, so
        // this comes before resetFrom and before the field reads.
        editor.getComponent();
        editor.resetFrom(configuration);
        // Only read, never set: the final check compares against whichever entry resetFrom left
        // selected.
        String sshName = (String) this.<JComboBox<?>>field(editor, "sshListJComboBox").getSelectedItem();
        this.<JTextField>field(editor, "bootFileField").setText("train.py");
        this.<JTextField>field(editor, "codeDirField").setText("/home/ma-user/work/code");
        this.<JSpinner>field(editor, "instanceCountSpinner").setValue(2);
        this.<JComboBox<?>>field(editor, "instanceTypeComboBox").setSelectedItem("remote");
        this.<RawCommandLineEditor>field(editor, "paramsField").setText("--epochs=3");
        this.<JTextField>field(editor, "outputDirField").setText("/home/ma-user/out");
        this.<JTextField>field(editor, "outputObsField").setText("/ma-demo-bj4/out/");
        this.<JTextField>field(editor, "nameSpaceField").setText("team");
        this.<JTextField>field(editor, "labelField").setText("v1");
        // Copies the edited fields into the configuration; writeExternal then stores them under a
        // "configuration" element.
        editor.applyTo(configuration);
        Element saved = new Element("configuration");
        configuration.writeExternal(saved);

        TrainingJobRunConfiguration restarted = (TrainingJobRunConfiguration) factory.createConfiguration("train",
                factory.createTemplateConfiguration(project));
        // Printing to a string and parsing it again means the new configuration shares no JDOM
        // objects with the first one; only what survives as XML text reaches it.
        restarted.readExternal(new SAXBuilder().build(new StringReader(new XMLOutputter().outputString(saved)))
                .getRootElement());
        SettingsEditor<TrainingJobRunConfiguration> reopened = (SettingsEditor) restarted.getConfigurationEditor();
        reopened.getComponent();
        // A reset followed by an apply sends every stored value through the editor's fields, so a
        // value the editor drops on reset is missing from the data checked below.
        reopened.resetFrom(restarted);
        reopened.applyTo(restarted);

        TrainingJobRunConfig data = restarted.getTrainingJobConfigData();
        // The restored port must equal the port that XMLUtil lists for the same name. Each group
        // of values is joined into one string, so a failure shows all of them at once.
        assertEquals(sshName + " " + XMLUtil.getMaUserSSHConfigsList().get(sshName).getPort(),
                data.getSshName() + " " + data.getSshConfigs().getPort());
        assertEquals("train.py /home/ma-user/work/code 2 remote",
                data.getBootFile() + " " + data.getCodeDir() + " " + data.getInstanceCount() + " " + data.getInstanceType());
        assertEquals("--epochs=3 /home/ma-user/out /ma-demo-bj4/out/ team v1", data.getParams() + " "
                + data.getOutputDir() + " " + data.getOutputObs() + " " + data.getNameSpace() + " " + data.getLabel());
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object editor, String name) throws ReflectiveOperationException {
        // Looks only at fields declared by TrainJobRunConfigEditor itself, not at its
        // superclasses. The result is cast to whatever type the call site names, so a wrong type
        // fails only where the value is used.
        Field field = TrainJobRunConfigEditor.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(editor);
    }
}
