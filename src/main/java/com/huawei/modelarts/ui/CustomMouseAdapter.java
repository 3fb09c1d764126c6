/*
 * Adds a hover effect to a JLabel. On entry the label becomes opaque, with a darker one-pixel
 * border and its own background. On exit the border and background take one shared color. Each
 * JBColor pair holds a light-theme and a dark-theme value.
 */
package com.huawei.modelarts.ui;

import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class CustomMouseAdapter extends MouseAdapter {
    private JLabel label;
    private boolean needSetEnterColor = true;

    public CustomMouseAdapter(JLabel jlabel) {
        this.label = jlabel;
    }

    /**
     * Passing false stops entry from restyling the label, but exit still applies its colors.
     */
    public CustomMouseAdapter(JLabel jlabel, Boolean isNeedSetEnterColor) {
        this.label = jlabel;
        this.needSetEnterColor = isNeedSetEnterColor;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (needSetEnterColor) {
            setMouseEnterColor(label);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setMouseExitColor(label);
    }

    private void setMouseEnterColor(JLabel hoveredLabel) {
        // A JLabel is not opaque by default, so without this the background color would not paint.
        hoveredLabel.setOpaque(true);
        hoveredLabel.setBorder(BorderFactory
                .createMatteBorder(1, 1, 1, 1, new JBColor(Gray._90, Gray._120)));
        hoveredLabel.setBackground(new JBColor(Gray._220, Gray._90));
    }

    private void setMouseExitColor(JLabel hoveredLabel) {
        // Using the background color keeps the one-pixel border inset, so the text does not shift,
        // while the frame blends in.
        hoveredLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
                new JBColor(Gray._240, Gray._65)));
        hoveredLabel.setBackground(new JBColor(Gray._240, Gray._65));
    }
}
