/*
 * Builds a Swing dialog that edits trace settings held in one static Properties object shared by
 * every instance. The constructor lays out the widgets via initComponents, fills the filter combo
 * with three localized labels, then copies each stored property, or its default, into the check
 * boxes, text fields and combo. saveSettings runs the reverse path: it writes each widget back
 * under the same keys, passes the whole Properties to Trace.startLogging and disposes the dialog.
 * Because the Properties are static, values saved by one dialog are what the next dialog in the
 * same JVM shows. Labels come from a ResourceManager bundle, and property keys, defaults and
 * bundle keys come from the strings table.
 */
package com.valtarex.lib.debug;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog box that configures the Trace object.
 */
public class JDialogTraceSettings extends JDialog
{
    // Local Data
    //////////////////////////////////////////////////////
    public static final String        CNAME               = decodeString(decodeChars(""));
    
    /**
     * Each panel gets its own layout: 1 for buttons, 2 for filters, 3 for destination, 4 for
     * output fields, 5 for the outer panel1 and 6 for the debug-level panel.
     */
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelButtons = new JPanel();
    JPanel jPanelFilters = new JPanel();
    JPanel jPanelOutputFields = new JPanel();
    JPanel jPanelDestination = new JPanel();
    JButton jButtonCancel = new JButton();
    JButton jButtonOK = new JButton();
    JCheckBox jCheckBoxContext = new JCheckBox();
    JCheckBox jCheckBoxTime = new JCheckBox();
    /**
     * Outer container that holds the five group panels; initComponents adds it to the content
     * pane.
     */
    JPanel panel1 = new JPanel();
    JCheckBox jCheckBoxDate = new JCheckBox();
    JCheckBox jCheckBoxAppendFile = new JCheckBox();
    JCheckBox jCheckBoxOutputFile = new JCheckBox();
    JCheckBox jCheckBoxOutputConsole = new JCheckBox();
    JTextField jTextFieldMessage = new JTextField();
    JTextField jTextFieldContext = new JTextField();
    JTextField jTextFieldContextWidth = new JTextField();
    JLabel jLabelMessage = new JLabel();
    JLabel jLabelContext = new JLabel();
    JLabel jLabelFilter = new JLabel();
    JLabel jLabelContextWidth = new JLabel();
    /**
     * Items are added in the constructor in the order none, inclusive, exclusive, and the load
     * code selects by index 0, 1 and 2, so that order must stay in step with it.
     */
    JComboBox<String> jComboBoxFilter = new JComboBox<String>();
    JPanel jPanelDebugLevel = new JPanel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    /**
     * Built in initComponents: 1 goes to destination, 2 to output fields, 3 to filters and 4 to
     * the debug-level panel.
     */
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    TitledBorder titledBorder4;
    JCheckBox jCheckBoxInfo = new JCheckBox();
    JCheckBox jCheckBoxError = new JCheckBox();
    JCheckBox jCheckBoxStack = new JCheckBox();
    
    // Local Data
    //////////////////////////////////////////////////////
    static ResourceManager res =  ResourceManager.getManager(
        "com.valtarex.lib.debug.TraceSettings"
    );
    
    /**
     * Properties from where the form takes its values.
     */
    static Properties                 m_propertiesTrace   = new Properties();
    
    /**
     * Widgets are built first and values loaded after, because loading overwrites text set during
     * layout and needs the combo items to exist before setSelectedIndex.
     */
    public JDialogTraceSettings(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        
        try
        {
            // The stored context width loaded below replaces the "0" that initComponents puts in
            // the width field.
            initComponents();
            
            
            // Load values for the form
            jComboBoxFilter.addItem(res.getString(strings[25]));
            jComboBoxFilter.addItem(res.getString(strings[15]));
            jComboBoxFilter.addItem(res.getString(strings[6]));
            
            
            // Each flag is parsed with Boolean, which gives true only for "true" in any case, so
            // after trimming " TRUE " checks the box, while a missing key (default "false") or any
            // other text leaves it unchecked.
            jCheckBoxOutputConsole.setSelected(
                (new Boolean(m_propertiesTrace.getProperty(strings[4], strings[3])
                    .trim())).booleanValue()
            );
            jCheckBoxOutputFile.setSelected((new Boolean(m_propertiesTrace
                .getProperty(strings[9], strings[1])
                .trim())).booleanValue());
            jCheckBoxAppendFile.setSelected((new Boolean(m_propertiesTrace
                .getProperty(strings[19], strings[21])
                .trim())).booleanValue());
    
            // The three debug-level flags are parsed the same way and all default to unchecked.
            jCheckBoxInfo.setSelected((new Boolean(m_propertiesTrace
                .getProperty(strings[17], strings[7])
                .trim())).booleanValue());
            jCheckBoxError.setSelected((new Boolean(m_propertiesTrace
                .getProperty(strings[14], strings[10])
                .trim())).booleanValue());
            jCheckBoxStack.setSelected((new Boolean(m_propertiesTrace
                .getProperty(strings[0], strings[13])
                .trim())).booleanValue());
                
            // output fields
            String width = m_propertiesTrace.getProperty(strings[26], "").trim();
            // Fields default to "date time context", so a Properties without this key checks all
            // three field boxes.
            String outputs = m_propertiesTrace.getProperty(strings[24], strings[20])
                .trim();
                
            try
            {
                // An absent width key leaves the field empty rather than "0".
                jTextFieldContextWidth.setText(width);
                // Matching is by substring, so word order in the stored value does not matter;
                // "time context" checks Time and Context and unchecks Date.
                if (outputs.indexOf(strings[23]) != -1)
                {
                    jCheckBoxDate.setSelected(true);
                }
                else
                    jCheckBoxDate.setSelected(false);
                    
                if (outputs.indexOf(strings[5]) != -1)
                {
                    jCheckBoxTime.setSelected(true);
                }
                else
                    jCheckBoxTime.setSelected(false);
                    
                    
                if (outputs.indexOf(strings[18]) != -1)
                {
                    jCheckBoxContext.setSelected(true);
                }
                else
                    jCheckBoxContext.setSelected(false);
            }
            finally
            {
            }
            
            // The filter defaults to "none", which matches neither test below and selects index 0.
            String filterValue =
                m_propertiesTrace.getProperty(strings[12], strings[11]).trim();
            try
            {
                // The first match ends the checks
                boolean selected = false;
                // Comparison ignores case, so "Inclusive" also selects index 1; the flag stops a
                // later test from overriding an earlier match.
                if (filterValue.equalsIgnoreCase(strings[16]))
                {
                    jComboBoxFilter.setSelectedIndex(1);
                    selected = true;
                }
                if (!selected && filterValue.equalsIgnoreCase(strings[8]))
                {
                    jComboBoxFilter.setSelectedIndex(2);
                    selected = true;
                }
                // Anything else, including "none" and unknown text, selects the first item.
                if (!selected)
                    jComboBoxFilter.setSelectedIndex(0);
            }
            finally
            {
            }
            
            // The context and message filters are free text; absent keys give empty fields.
            jTextFieldContext.setText(
                m_propertiesTrace.getProperty(strings[2], "").trim());
            
            jTextFieldMessage.setText(
                m_propertiesTrace.getProperty(strings[22], "").trim());
            
            
            // pack sizes the dialog from the preferred sizes of the laid-out panels; it is skipped
            // if any earlier step throws.
            pack();
        }
        catch (Exception ex)
        {
            // Any exception in building or loading is only printed, so the caller still gets a
            // dialog object, possibly partly filled and not packed.
            ex.printStackTrace();
        }
    }
    
    /**
     * No owner frame, non-modal; the empty title is replaced when initComponents sets the title
     * from the bundle.
     */
    public JDialogTraceSettings()
    {
        this(null, "", false);
    }
    
    // Component initialization
    //////////////////////////////////////////////////////
    void initComponents() throws Exception
    {
        // The flag is read once at the start; Trace.count is incremented at the end only when the
        // flag was set and every layout step before it finished without throwing.
        boolean asserts = Assert.traceAsserts;
        
        // Border titles are localized through res; each etched border uses a white highlight and a
        // mid-grey shadow.
        titledBorder1 = new TitledBorder(
            BorderFactory.createEtchedBorder(Color.white,
                new Color(134, 134, 134)),
            res.getString(strings[78]));
        titledBorder2 = new TitledBorder(
            BorderFactory.createEtchedBorder(Color.white,
                new Color(134, 134, 134)),
            res.getString(strings[65]));
        titledBorder3 = new TitledBorder(
            BorderFactory.createEtchedBorder(Color.white,
                new Color(134, 134, 134)),
            res.getString(strings[69]));
        // Created with an empty title; its real title is set later from the bundle key for the
        // level group.
        titledBorder4 = new TitledBorder("");
        
        this.jPanelButtons.setLayout(this.gridBagLayout1);
        this.jPanelFilters.setLayout(this.gridBagLayout2);
        this.jPanelFilters.setBorder(this.titledBorder3);
        this.jPanelOutputFields.setBorder(this.titledBorder2);
        this.jPanelOutputFields.setLayout(this.gridBagLayout4);
        this.jPanelDestination.setBorder(this.titledBorder1);
        this.jPanelDestination.setLayout(this.gridBagLayout3);
        this.jButtonCancel.setText(res.getString(strings[82]));
        // Each listener is given this dialog as its target.
        this.jButtonCancel.addActionListener(new CancelListener(this));
        this.jButtonOK.setText(res.getString(strings[62]));
        this.jButtonOK.addActionListener(new OkListener(this));
        this.jCheckBoxContext.setText(res.getString(strings[66])); 
        this.jCheckBoxTime.setText(res.getString(strings[72])); 
        this.jCheckBoxTime.addActionListener(new TimeCheckListener(this));
        this.panel1.setLayout(this.gridBagLayout5);
        this.jCheckBoxDate.setText(res.getString(strings[73])); 
        this.jCheckBoxAppendFile.setText(res.getString(strings[71])); 
        this.jCheckBoxOutputFile.setText(res.getString(strings[76])); 
        this.jCheckBoxOutputConsole.setText(res.getString(strings[79]));
        this.jLabelMessage.setText(res.getString(strings[81]));
        this.jLabelContext.setText(res.getString(strings[70])); 
        this.jLabelFilter.setText(res.getString(strings[80])); 
        this.jLabelContextWidth.setText(res.getString(strings[74]));
        // Added before the constructor fills and selects the combo, so this listener can also run
        // during that loading and not only on user choice.
        this.jComboBoxFilter.addActionListener(new FilterListener(this));
        
        this.jPanelDebugLevel.setLayout(this.gridBagLayout6);
        // The dialog is not resizable, so the size computed by pack stays fixed; the title set
        // here replaces the one passed to the constructor.
        this.setResizable(false);
        this.setTitle(res.getString(strings[77]));
        // A small fixed preferred size keeps the width box narrow; its "0" text is replaced when
        // the constructor loads the stored width.
        this.jTextFieldContextWidth.setPreferredSize(new Dimension(25, 21));
        this.jTextFieldContextWidth.setText(strings[75]);
        this.jPanelDebugLevel.setBorder(titledBorder4);
        this.titledBorder4.setTitle(res.getString(strings[67]));
        this.jCheckBoxInfo.setText(res.getString(strings[63])); 
        this.jCheckBoxError.setText(res.getString(strings[64]));
        this.jCheckBoxStack.setText(res.getString(strings[61])); 
        // Filters grid: labels in column 0 and inputs in column 1, with rows 0 to 2 for filter
        // mode, context and message; the message field's 0.5 x-weight is the only weight in column
        // 1, so that column takes the extra width.
        this.jPanelFilters.add(
            jTextFieldMessage,
            new GridBagConstraints(
                1,
                2,
                1,
                1,
                0.5,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 7, 11),
                0,
                0));
        this.jPanelFilters.add(
            jLabelFilter,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(7, 12, 0, 0),
                0,
                0));
        this.jPanelFilters.add(
            jComboBoxFilter,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(7, 12, 0, 11),
                0,
                0));
        this.jPanelFilters.add(
            jTextFieldContext,
            new GridBagConstraints(
                1,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 0, 11),
                0,
                0));
        this.jPanelFilters.add(
            jLabelContext,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(12, 12, 0, 0),
                0,
                0));
        this.jPanelFilters.add(
            jLabelMessage,
            new GridBagConstraints(
                0,
                2,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(12, 12, 7, 0),
                0,
                0));
        // Outer grid: row 0 holds destination and output fields side by side, and rows 1 to 3 span
        // both columns for debug level, filters and buttons; the output fields' x-weight gives
        // column 1 the extra width and the filters' y-weight gives row 2 the extra height.
        this.panel1.add(
            jPanelDestination,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(12, 12, 0, 0),
                0,
                0));
        this.panel1.add(
            jPanelOutputFields,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0.5,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(12, 12, 0, 11),
                0,
                0));
        this.panel1.add(
            jPanelDebugLevel,
            new GridBagConstraints(
                0,
                1,
                2,
                1,
                0.0,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH,
                new Insets(12, 12, 0, 11),
                0,
                0));
        // The debug-level boxes share one row; only the last has x-weight, so spare width goes to
        // its cell, and the NORTHWEST anchor keeps all three boxes at the left.
        this.jPanelDebugLevel.add(
            jCheckBoxInfo,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(0, 7, 0, 0),
                0,
                0));
        this.jPanelDebugLevel.add(
            jCheckBoxError,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(0, 12, 0, 0),
                0,
                0));
        this.jPanelDebugLevel.add(
            jCheckBoxStack,
            new GridBagConstraints(
                2,
                0,
                1,
                1,
                0.5,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(0, 12, 0, 0),
                0,
                0));
        // Output fields: date, time and context each span both columns in rows 0 to 2, and row 3
        // pairs the width label, indented 24 and padded 10, with its text field.
        this.jPanelOutputFields.add(
            jCheckBoxDate,
            new GridBagConstraints(
                0,
                0,
                2,
                1,
                1.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(7, 7, 0, 0),
                0,
                0));
        this.jPanelOutputFields.add(
            jCheckBoxTime,
            new GridBagConstraints(
                0,
                1,
                2,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 7, 0, 0),
                0,
                0));
        this.jPanelOutputFields.add(
            jTextFieldContextWidth,
            new GridBagConstraints(
                1,
                3,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 12, 11, 11),
                0,
                0));
        this.jPanelOutputFields.add(
            jLabelContextWidth,
            new GridBagConstraints(
                0,
                3,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 24, 11, 0),
                10,
                0));
        this.jPanelOutputFields.add(
            jCheckBoxContext,
            new GridBagConstraints(
                0,
                2,
                2,
                1,
                1.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 7, 0, 0),
                0,
                0));
        // Destination: console and file sit in rows 0 and 1, append sits in row 2 indented 24
        // under them, and append's y-weight pushes spare height below it.
        this.jPanelDestination.add(
            jCheckBoxOutputConsole,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.5,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(7, 7, 0, 0),
                0,
                0));
        this.jPanelDestination.add(
            jCheckBoxOutputFile,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 7, 0, 0),
                0,
                0));
        this.jPanelDestination.add(
            jCheckBoxAppendFile,
            new GridBagConstraints(
                0,
                2,
                1,
                1,
                0.0,
                0.5,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(0, 24, 7, 0),
                0,
                0));
        // Only the OK cell has x-weight and anchors EAST, so spare width lands left of OK and both
        // buttons sit at the right edge.
        this.jPanelButtons.add(
            jButtonOK,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.5,
                0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0,
                0));
        this.jPanelButtons.add(
            jButtonCancel,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(0, 12, 0, 0),
                0,
                0));
        this.panel1.add(
            jPanelFilters,
            new GridBagConstraints(
                0,
                2,
                2,
                1,
                0.0,
                0.5,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(12, 12, 0, 11),
                0,
                0));
        this.panel1.add(
            jPanelButtons,
            new GridBagConstraints(
                0,
                3,
                2,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 11, 11),
                0,
                0));
        // A JDialog content pane uses BorderLayout by default, and strings[68] is "Center", so
        // panel1 fills the dialog.
        getContentPane().add(panel1, strings[68]); 
        
        if (asserts)
            Trace.count++;
    }
    
    //////////////////////////////////////////////////////
    public static void main(String[] args)
    {
        // The dialog is modal, so setVisible blocks until it is disposed, after which the process
        // exits; the title given here is replaced by the bundle title.
        JDialogTraceSettings dlg =
            new JDialogTraceSettings(null, strings[60], true);
        dlg.setVisible(true);
        System.exit(0);
    }
    
    void onOk(ActionEvent evt)
    {
    }
    
    //////////////////////////////////////////////////////
    void onCancel(ActionEvent evt)
    {
    }
    
    /**
     * Stores the form values into the trace properties and starts logging.
     * 
     * @param evt
     *            event data
     */
    void saveSettings(ActionEvent evt)
    {
        // Save the settings back to the properties
        m_propertiesTrace.setProperty(
            strings[30],
            jCheckBoxOutputConsole.isSelected() ?
                strings[59] :
                    strings[54]);
                
        // Each check box is written as "true" or "false" under the same key the constructor reads,
        // so a save followed by a new dialog restores the same state.
        m_propertiesTrace.setProperty(
            strings[28],
            jCheckBoxOutputFile.isSelected() ?
                strings[37] :
                    strings[31]);
                
        m_propertiesTrace.setProperty(
            strings[29],
            jCheckBoxAppendFile.isSelected() ?
                strings[40] :
                    strings[55]);
                
        m_propertiesTrace.setProperty(
            strings[44],
            jCheckBoxInfo.isSelected() ?
                strings[50] :
                    strings[48]);
                    
        m_propertiesTrace.setProperty(
            strings[46],
            jCheckBoxError.isSelected() ?
                strings[45] :
                    strings[27]);
                
        m_propertiesTrace.setProperty(
            strings[32],
            jCheckBoxStack.isSelected() ?
                strings[51] :
                    strings[41]);
                    
        // Fields are joined in the order time, date, context, each with a trailing space, then
        // trimmed; Time and Context checked gives "time context", and none checked gives an empty
        // value that the constructor reads back as all three boxes unchecked.
        String values = "";
        if (jCheckBoxTime.isSelected())
            values += strings[53];
        
        if (jCheckBoxDate.isSelected())
            values += strings[35];
        
        if (jCheckBoxContext.isSelected())
            values += strings[43];
            
        m_propertiesTrace.setProperty(strings[47],
            (values.trim()));
            
        // Stored as the raw field text; the constructor trims it when reading.
        m_propertiesTrace.setProperty(strings[42],
            jTextFieldContextWidth.getText());
            
        // Combo items are localized labels, so the selection is compared with the bundle text for
        // filter.inclusive and filter.exclusive, and the filter.none label falls through to the
        // last branch, which stores "none".
        String selectedItem = (String)jComboBoxFilter.getSelectedItem();
        
        // The first match ends the checks
        boolean handled = false;
        if (selectedItem.equalsIgnoreCase(
            res.getString(strings[39])))
        {
            // All three branches write the same key, trace.filter, with "inclusive", "exclusive"
            // or "none", matching what the constructor tests for.
            m_propertiesTrace.setProperty(strings[56],
                strings[36]);
            handled = true;
        }
        if (!handled)
        {
            if (selectedItem.equalsIgnoreCase(
                res.getString(strings[33])))
            {
                m_propertiesTrace.setProperty(strings[52],
                    strings[58]);
            }
            else
                m_propertiesTrace.setProperty(strings[49],
                    strings[57]);
        }
                
        // The context and message filters are stored as typed; the constructor trims them when
        // reading.
        m_propertiesTrace.setProperty(strings[34],
            jTextFieldContext.getText());
            
        m_propertiesTrace.setProperty(strings[38],
            jTextFieldMessage.getText());
            
        // Setup the trace
        Trace.startLogging(m_propertiesTrace);
        // Disposal comes only after logging has started, and the shared Properties keep these
        // values for the next dialog.
        dispose();
    }
    
    /**
     * Releases the dialog without writing anything back, so edits are dropped and the shared
     * Properties keep their prior values.
     */
    void closeDialog(ActionEvent evt)
    {
        dispose();
    }
    
    // De-obfuscation code
    ///////////////////////////////////////////////////////////
    private static char[] decodeChars(String input)
    {
        // A one-character input has its only char XORed with 0x20; longer input is returned
        // unchanged as a new array.
        char[] data = input.toCharArray();
    
        if (data.length == 1)
            data[0] ^= 0x20;
    
        return data;
    }
    
    private static String decodeString(char[] data)
    {
        // The key repeats every five characters: char i is XORed with key entry i modulo 5, and
        // the result is interned so equal results share one String instance.
        char[] cypher = { 55, 80, 114, 120, 32 };
        for (int i = 0, n = data.length; i < n; i++)
            data[i] ^= cypher[i % cypher.length];
    
        return new String(data).intern();
    }
    
    // -----------------------------------------------------------------
    // Decoded strings
    // -----------------------------------------------------------------
    private static final String strings[] = new String[83];
    
    /**
     * Fills the table before any instance exists; some entries repeat the same text, such as
     * trace.filter at indices 12, 49, 52 and 56, so a renamed key must be changed in every slot
     * used for reading and for writing.
     */
    static
    {
        strings[0] = "trace.stacktrace";
        strings[1] = "false";
        strings[2] = "trace.filter.context";
        strings[3] = "false";
        strings[4] = "trace.console";
        strings[5] = "time";
        strings[6] = "filter.exclusive";
        strings[7] = "false";
        strings[8] = "exclusive";
        strings[9] = "trace.file";
        strings[10] = "false";
        strings[11] = "none";
        strings[12] = "trace.filter";
        strings[13] = "false";
        strings[14] = "trace.error";
        strings[15] = "filter.inclusive";
        strings[16] = "inclusive";
        strings[17] = "trace.info";
        strings[18] = "context";
        strings[19] = "trace.file.append";
        strings[20] = "date time context";
        strings[21] = "false";
        strings[22] = "trace.filter.message";
        strings[23] = "date";
        strings[24] = "trace.fields";
        strings[25] = "filter.none";
        strings[26] = "trace.context.width";
        strings[27] = "false";
        strings[28] = "trace.file";
        strings[29] = "trace.file.append";
        strings[30] = "trace.console";
        strings[31] = "false";
        strings[32] = "trace.stacktrace";
        strings[33] = "filter.exclusive";
        strings[34] = "trace.filter.context";
        strings[35] = "date ";
        strings[36] = "inclusive";
        strings[37] = "true";
        strings[38] = "trace.filter.message";
        strings[39] = "filter.inclusive";
        strings[40] = "true";
        strings[41] = "false";
        strings[42] = "trace.context.width";
        strings[43] = "context ";
        strings[44] = "trace.info";
        strings[45] = "true";
        strings[46] = "trace.error";
        strings[47] = "trace.fields";
        strings[48] = "false";
        strings[49] = "trace.filter";
        strings[50] = "true";
        strings[51] = "true";
        strings[52] = "trace.filter";
        strings[53] = "time ";
        strings[54] = "false";
        strings[55] = "false";
        strings[56] = "trace.filter";
        strings[57] = "none";
        strings[58] = "exclusive";
        strings[59] = "true";
        strings[60] = "Trace Settings";
        strings[61] = "level.stack";
        strings[62] = "button.ok";
        strings[63] = "level.info";
        strings[64] = "level.error";
        strings[65] = "fields.title";
        strings[66] = "fields.context";
        strings[67] = "level.title";
        strings[68] = "Center";
        strings[69] = "filter.title";
        strings[70] = "filter.context";
        strings[71] = "destination.append";
        strings[72] = "fields.time";
        strings[73] = "fields.date";
        strings[74] = "fields.width";
        strings[75] = "0";
        strings[76] = "destination.file";
        strings[77] = "dialog.title";
        strings[78] = "destination.title";
        strings[79] = "destination.console";
        strings[80] = "filter.label";
        strings[81] = "filter.message";
        strings[82] = "button.cancel";
    }
    
}
