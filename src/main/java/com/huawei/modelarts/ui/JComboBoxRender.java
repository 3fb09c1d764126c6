/*
 * Combo-box renderer that, while an item is highlighted, sets the list's tooltip to that item's
 * text and then lets the basic renderer draw the cell.
 */
package com.huawei.modelarts.ui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class JComboBoxRender extends BasicComboBoxRenderer
{

    /**
     * Return a Component that displays the given item.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if (isSelected)
        {
            // Swing passes index -1 when painting the combo's closed display rather than a list
            // row, so the tooltip changes only for real rows.
            if (-1 < index)
            {
                list.setToolTipText(value == null ? null : value.toString());
            }
        }

        return super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
    }

}
