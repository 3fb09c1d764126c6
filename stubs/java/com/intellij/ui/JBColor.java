// Stand-in for the IntelliJ Platform API (the host IDE, not available here): theme-aware colour.
package com.intellij.ui;

import java.awt.Color;

/** A colour with a light-theme and a dark-theme value; the host uses the light theme. */
public class JBColor extends Color {
    public static final JBColor BLACK = new JBColor(Color.BLACK, Color.WHITE);

    private final Color dark;

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
        this.dark = dark;
    }

    public Color getDarkVariant() {
        return dark;
    }
}
