// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the base of run configurations.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * Keeps the project, factory and name; subclasses give the editor, the state and their XML.
 *
 * @param <T> kind of options the subclass keeps (not used by the stand-in)
 */
public abstract class RunConfigurationBase<T> implements RunConfiguration {
    private final Project project;
    private final ConfigurationFactory factory;
    private String name;

    protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
        this.project = project;
        this.factory = factory;
        this.name = name;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public ConfigurationFactory getFactory() {
        return factory;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Icon getIcon() {
        return factory == null ? null : factory.getIcon();
    }

    @Override
    public void readExternal(Element element) throws InvalidDataException {
    }

    @Override
    public void writeExternal(Element element) {
    }

    /** A copy whose settings go through {@link #writeExternal} and {@link #readExternal}, so none are shared. */
    @Override
    @SuppressWarnings("unchecked")
    public RunConfigurationBase<T> clone() {
        try {
            RunConfigurationBase<T> copy = (RunConfigurationBase<T>) super.clone();
            Element element = new Element("configuration");
            writeExternal(element);
            copy.readExternal(element);
            return copy;
        } catch (CloneNotSupportedException | InvalidDataException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
