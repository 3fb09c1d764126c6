// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the tabs of a tool window.
package com.intellij.ui.content;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The {@link Content} tabs of a tool window. Any thread may change them; the Swing view,
 * {@link #getComponent()} (a JTabbedPane, with close buttons when contents can be closed), is
 * updated on the EDT.
 */
public class ContentManager {
    /**
     * The platform's ContentManager is an interface that the host implements; this stub is a
     * concrete class that keeps the contents in a list and mirrors them into its own JTabbedPane.
     */
    private final List<Content> contents = new CopyOnWriteArrayList<>();
    private final boolean canCloseContents;
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    private final PropertyChangeListener titleListener = e -> onEdt(this::refreshTitles);
    private volatile Content selected;
    private boolean syncing;

    public ContentManager(boolean canCloseContents) {
        this.canCloseContents = canCloseContents;
        tabs.addChangeListener(e -> {
            if (syncing) {
                return;
            }
            for (Content content : contents) {
                if (content.getComponent() == tabs.getSelectedComponent()) {
                    selected = content;
                }
            }
        });
    }

    /** Runs a change of the tabs on the EDT; their own selection events are ignored meanwhile. */
    private void onEdt(Runnable runnable) {
        Runnable guarded = () -> {
            boolean was = syncing;
            syncing = true;
            try {
                runnable.run();
            } finally {
                syncing = was;
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            guarded.run();
        } else {
            SwingUtilities.invokeLater(guarded);
        }
    }

    /** Host side: the Swing view of the tabs. */
    public JTabbedPane getComponent() {
        // Returns the concrete JTabbedPane, while the platform method is declared to return a
        // plain JComponent.
        return tabs;
    }

    public ContentFactory getFactory() {
        return ContentFactory.SERVICE.getInstance();
    }

    public void addContent(Content content) {
        contents.add(content);
        content.addPropertyChangeListener(titleListener);
        if (selected == null) {
            selected = content;
        }
        onEdt(() -> {
            tabs.addTab(content.getTabName(), content.getIcon(), content.getComponent(), content.getDescription());
            if (canCloseContents && content.isCloseable()) {
                tabs.setTabComponentAt(tabs.indexOfComponent(content.getComponent()), closeableTab(content));
            }
            refreshTitles();
        });
    }

    private JComponent closeableTab(Content content) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        panel.setOpaque(false);
        JLabel title = new JLabel(content.getTabName(), content.getIcon(), JLabel.LEFT);
        JButton close = new JButton("x");
        close.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        close.setContentAreaFilled(false);
        close.setToolTipText("Close");
        close.addActionListener(e -> removeContent(content, true));
        panel.add(title);
        panel.add(close);
        return panel;
    }

    private void refreshTitles() {
        for (Content content : contents) {
            int index = tabs.indexOfComponent(content.getComponent());
            if (index < 0) {
                continue;
            }
            tabs.setTitleAt(index, content.getTabName());
            tabs.setIconAt(index, content.getIcon());
            tabs.setToolTipTextAt(index, content.getDescription());
            if (tabs.getTabComponentAt(index) instanceof JPanel) {
                JLabel title = (JLabel) ((JPanel) tabs.getTabComponentAt(index)).getComponent(0);
                title.setText(content.getTabName());
                title.setIcon(content.getIcon());
            }
        }
        if (selected != null) {
            int index = tabs.indexOfComponent(selected.getComponent());
            if (index >= 0 && tabs.getSelectedIndex() != index) {
                tabs.setSelectedIndex(index);
            }
        }
    }

    public boolean removeContent(Content content, boolean dispose) {
        if (!contents.remove(content)) {
            return false;
        }
        content.removePropertyChangeListener(titleListener);
        if (selected == content) {
            selected = contents.isEmpty() ? null : contents.get(contents.size() - 1);
        }
        onEdt(() -> {
            tabs.remove(content.getComponent());
            refreshTitles();
        });
        if (dispose) {
            content.dispose();
        }
        return true;
    }

    public void removeAllContents(boolean dispose) {
        for (Content content : contents) {
            removeContent(content, dispose);
        }
    }

    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public int getContentCount() {
        return contents.size();
    }

    public Content findContent(String displayName) {
        return contents.stream().filter(c -> displayName.equals(c.getDisplayName())).findFirst().orElse(null);
    }

    public Content getSelectedContent() {
        return selected;
    }

    public void setSelectedContent(Content content) {
        if (contents.contains(content)) {
            selected = content;
            onEdt(this::refreshTitles);
        }
    }
}
