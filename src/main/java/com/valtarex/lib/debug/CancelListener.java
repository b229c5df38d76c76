package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button of the trace settings dialog: closes it.
 */
class CancelListener implements ActionListener
{
    private final JDialogTraceSettings dialog;

    CancelListener(JDialogTraceSettings dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.onCancel(e);
        dialog.closeDialog(e);
    }
}
