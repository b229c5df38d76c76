package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Time check box of the trace settings dialog. The box keeps its own state;
 * the settings are read from it when OK is pressed.
 */
class TimeCheckListener implements ActionListener
{
    TimeCheckListener(JDialogTraceSettings dialog)
    {
    }

    public void actionPerformed(ActionEvent e)
    {
    }
}
