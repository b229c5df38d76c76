package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Filter combo box of the trace settings dialog: the context and message
 * fields are only editable while a filter is chosen.
 */
class FilterListener implements ActionListener
{
    private final JDialogTraceSettings dialog;

    FilterListener(JDialogTraceSettings dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        boolean filtered = dialog.jComboBoxFilter.getSelectedIndex() > 0;
        dialog.jTextFieldContext.setEnabled(filtered);
        dialog.jTextFieldMessage.setEnabled(filtered);
    }
}
