// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the text console.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A read-only text pane in a scroll pane. Text printed from any thread is queued and appended in
 * order on the event dispatch thread, in the colour of its content type.
 */
public class ConsoleViewImpl extends JPanel implements ConsoleView {
    private record Chunk(String text, ConsoleViewContentType type) {
    }

    private final Project project;
    private final JTextPane textPane = new JTextPane();
    private final Queue<Chunk> pending = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean flushQueued = new AtomicBoolean();
    private volatile boolean disposed;

    /**
     * The viewer flag is ignored, and the pane is always read-only. In the platform, only a viewer
     * console is read-only; otherwise text typed into the console goes to the attached process.
     */
    public ConsoleViewImpl(Project project, boolean viewer) {
        super(new BorderLayout());
        this.project = project;
        textPane.setEditable(false);
        textPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(textPane), BorderLayout.CENTER);
    }

    public Project getProject() {
        return project;
    }

    @Override
    public void print(String text, ConsoleViewContentType contentType) {
        if (text == null || disposed) {
            return;
        }
        pending.add(new Chunk(text, contentType == null ? ConsoleViewContentType.NORMAL_OUTPUT : contentType));
        if (SwingUtilities.isEventDispatchThread()) {
            flush();
        } else if (flushQueued.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(this::flush);
        }
    }

    private void flush() {
        flushQueued.set(false);
        StyledDocument document = textPane.getStyledDocument();
        for (Chunk chunk; (chunk = pending.poll()) != null; ) {
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            Color colour = chunk.type().getForeground();
            if (colour != null) {
                StyleConstants.setForeground(attributes, colour);
            }
            try {
                document.insertString(document.getLength(), chunk.text(), attributes);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
        textPane.setCaretPosition(document.getLength());
    }

    /** The text shown so far (on the event dispatch thread: all text printed so far). */
    public String getText() {
        return textPane.getText();
    }

    @Override
    public void clear() {
        Runnable clear = () -> {
            pending.clear();
            textPane.setText("");
        };
        if (SwingUtilities.isEventDispatchThread()) {
            clear.run();
        } else {
            SwingUtilities.invokeLater(clear);
        }
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessAdapter() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
        return textPane;
    }

    /** Later prints are dropped. */
    @Override
    public void dispose() {
        disposed = true;
    }
}
