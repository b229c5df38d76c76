package com.valtarex.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The dialog under a display (the build runs under Xvfb).
 */
public class JDialogTraceSettingsTest
{
    @Test
    public void okAppliesTheSettingsTraceReads() throws Exception
    {
        final JDialogTraceSettings[] dlg = new JDialogTraceSettings[1];
        SwingUtilities.invokeAndWait(() -> dlg[0] = new JDialogTraceSettings(null, "Trace", false));
        JDialogTraceSettings d = dlg[0];
        assertEquals("OK", d.jButtonOK.getText());
        assertEquals("Output to console", d.jCheckBoxOutputConsole.getText());
        assertEquals(3, d.jComboBoxFilter.getItemCount());
        assertEquals("Inclusive", d.jComboBoxFilter.getItemAt(1));
        SwingUtilities.invokeAndWait(() -> new com.valtarex.lib.util.Patch().fixNonResizableDlg(d));
        assertFalse(d.isResizable());

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            SwingUtilities.invokeAndWait(() -> {
                d.jCheckBoxOutputConsole.setSelected(true);
                d.jCheckBoxInfo.setSelected(true);
                d.jCheckBoxDate.setSelected(false);
                d.jCheckBoxTime.setSelected(false);
                d.jCheckBoxContext.setSelected(true);
                d.jComboBoxFilter.setSelectedIndex(1);
                d.jTextFieldContext.setText("Modem");
                d.jTextFieldContextWidth.setText("0");
                d.jButtonOK.doClick();
            });
            Trace.logInfo("Modem", "kept entry");
            Trace.logInfo("Printer", "dropped entry");
        }
        finally
        {
            Trace.stopLogging();
            System.setOut(out);
        }
        assertFalse(d.isDisplayable());
        assertEquals("inclusive", JDialogTraceSettings.m_propertiesTrace.getProperty("trace.filter"));
        assertEquals("context", JDialogTraceSettings.m_propertiesTrace.getProperty("trace.fields"));
        assertTrue(buf.toString().contains("[Modem] kept entry"));
        assertFalse(buf.toString().contains("dropped entry"));

        // a new dialog shows the saved settings; Cancel only closes it
        SwingUtilities.invokeAndWait(() -> dlg[0] = new JDialogTraceSettings(null, "Trace", false));
        assertEquals(1, dlg[0].jComboBoxFilter.getSelectedIndex());
        assertTrue(dlg[0].jCheckBoxOutputConsole.isSelected());
        SwingUtilities.invokeAndWait(() -> dlg[0].jButtonCancel.doClick());
        assertFalse(dlg[0].isDisplayable());
    }
}
