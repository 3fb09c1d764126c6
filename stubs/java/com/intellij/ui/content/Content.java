// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a tool-window tab.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A tab of a {@link ContentManager}: a component with a display name. */
public interface Content extends UserDataHolder, Disposable {
    JComponent getComponent();

    String getDisplayName();

    void setDisplayName(String displayName);

    String getTabName();

    void setTabName(String tabName);

    String getDescription();

    void setDescription(String description);

    Icon getIcon();

    void setIcon(Icon icon);

    boolean isCloseable();

    void setCloseable(boolean closeable);

    boolean isPinned();

    void setPinned(boolean pinned);

    /** Reports "displayName", "tabName", "description" and "icon" changes. */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
