package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK button of the trace settings dialog: saves and applies the settings.
 */
class OkListener implements ActionListener
{
    private final JDialogTraceSettings dialog;

    OkListener(JDialogTraceSettings dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.onOk(e);
        dialog.saveSettings(e);
    }
}
