/*
 * Re-lays out a dialog by packing it while it is resizable and then restoring its former resizable
 * flag. Failures are logged using a two-entry text table built in the static initializer and never
 * reach the caller.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import javax.swing.JDialog;

public class Patch {
    private static final String[] messages;

    static {
        messages = new String[]{decode(toChars("")),
                decode(toChars(""))};
    }

    public void fixNonResizableDlg(JDialog dlg) {
        try {
            boolean wasResizable = dlg.isResizable();
            dlg.setResizable(true);
            dlg.pack();
            dlg.setResizable(wasResizable);
        } catch (Exception e) {
            // An exception from pack skips the restore step, so the dialog is left resizable.
            Trace.logInfo(messages[1], messages[0]);
        }

    }

    /**
     * A one-character entry is XORed with a fixed value here and again by decode; longer entries
     * are unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    // XOR-decodes a string table entry with a repeating five-value key
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }
}
