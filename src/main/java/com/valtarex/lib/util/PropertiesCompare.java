package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesCompare
{
    private String     firstPath;                   // path of first properties file
    private String     secondPath;                  // path of second properties file
    private boolean    printValues          = true; // whether or not to print values to report
    private boolean    reportRemoved        = true; // whether or not to report removed elements
    private boolean    reportAdded          = true; // whether or not to report added elements
    private boolean    reportDifferent      = true; // whether or not to report different elements
    private int        differenceCount      = 0;   // the total number of differences found
    
    private static final int[] sequence = new int[]{ 21, 89, 14, 114, 88 };

    private final static String[] messages =
    {
        " has no value in the first file", // 0
        "Size of second file: ", // 1
        "The second file could not be loaded", // 2
        "Size of first file:  ", // 3
        "Neither file could be loaded", // 4
        "The first file could not be loaded", // 5
        xorDecode(stringToXorChars("")),
        "Differences: ", // 7
        xorDecode(stringToXorChars("")),
        "No differences", // 9
        xorDecode(stringToXorChars("")),
        xorDecode(stringToXorChars("")),
        "Added:   ", // 12
        "\\\\n", // 13
        "Removed: ", // 14
        "  first:  ", // 15
        "Added:   ", // 16
        "Removed: ", // 17
        "Changed: ", // 18
        "Changed: ", // 19
        "\\\\n", // 20
        "  second: ", // 21
        " has no value in the second file", // 22
        "second.properties", // 23
        "first.properties", // 24
        "  report added:     ", // 25
        "  first file:       ", // 26
        xorDecode(stringToXorChars("")),
        "Settings:", // 28
        "  report different: ", // 29
        "Properties compare", // 30
        "  report removed:   ", // 31
        "  second file:      ", // 32
        "  print values:     " // 33
    };

    /**
     * no args constructor
     *
     */
    public PropertiesCompare()
    {
        this (messages[24],           // default path of first properties file
              messages[23],                // default path of second properties file
              true,                 // default for printValues
              true,                 // default for reportRemoved
              true,                 // default for reportAdded
              true);                // default for reportDifferent
    }


    /**
     * @param first string with the file path for first properties file
     * @param second string with the file path for the second properties file
     * @param printValues boolean whether or not to print property values to the report
     * @param reportRemoved boolean whether or not to report element included in first file but not included in second file
     * @param reportAdded boolean whether or not to report element not included in first file but included in second file
     * @param reportDifferent boolean whether or not to report element included in both in files with different values
     */
    public PropertiesCompare(String first, String second, boolean printValues, boolean reportRemoved, boolean reportAdded, boolean reportDifferent)
    {
        firstPath = first;
        secondPath = second;
        this.printValues = printValues;
        this.reportRemoved = reportRemoved;
        this.reportAdded = reportAdded;
        this.reportDifferent = reportDifferent;
    }


    /**
     * This is the core method called to perform the compare function. The settings for this compare must
     * have been specified in either the PropertiesCompare constructor call or in the command line that
     * started it.
     * 
     */ 
    public void performCompare()
    {
        FileInputStream firstFileStream = null;
        FileInputStream secondFileStream = null;

        printSettings();

        Properties firstProps = null;
        try
        {
            File firstFile = new File(firstPath);
            firstFileStream = new FileInputStream(firstFile);

            firstProps = new Properties();
            firstProps.load(firstFileStream);

            firstFileStream.close();
        }
        catch (Exception ex)
        {
            Trace.logError(messages[6], messages[11] + firstPath);
            firstProps = null;
        }


        Properties secondProps = null;
        try
        {
            File secondFile = new File(secondPath);
            secondFileStream = new FileInputStream(secondFile);

            secondProps = new Properties();
            secondProps.load(secondFileStream);

            secondFileStream.close();
        }
        catch (Exception ex)
        {
            Trace.logError(messages[10], messages[8] + secondPath);
            secondProps = null;
        }


        if (checkPropertiesLoaded(firstProps, secondProps) == false)
        {
            return;
        }


        compareFirstKeys(firstProps, secondProps);
        compareSecondKeys(firstProps, secondProps);

        if (differenceCount>0)
        {
            System.out.println(messages[7] + differenceCount);
            if (ThreadContinuous.flowFlag == 0) return;
        }

        System.out.println(messages[9]);

    }


    /**
     * This simply logs the settings specified for the compare to be performed.
     * 
     */ 
    private void printSettings()
    {
        System.out.println(messages[30]);
        System.out.println(messages[28]);
        System.out.println(messages[26] + firstPath);
        System.out.println(messages[32] + secondPath);
        System.out.println(messages[33] + String.valueOf(printValues));
        System.out.println(messages[31] + String.valueOf(reportRemoved));
        System.out.println(messages[25] + String.valueOf(reportAdded));
        System.out.println(messages[29] + String.valueOf(reportDifferent));
        System.out.println(messages[27]);
    }


    /**
     * @param first reference to first properties file to compare
     * @param second reference to second properties file to compare
     * @return boolean indicating if both properties objects are not null
     * 
     */ 
    private boolean checkPropertiesLoaded(Properties first, Properties second)
    {
        int flowFlag = ThreadContinuous.flowFlag;System.out.println(" ");

        if (first != null)
        {
            System.out.println(messages[3] + first.size());
        }

        if (second != null)
        {
            System.out.println(messages[1] + second.size());
        }

        if (first != null && second == null)
        {
            System.out.println(messages[2]);
            if (flowFlag != 0) return false;
        }

        if (first == null && second != null)
        {
            System.out.println(messages[5]);
            if (flowFlag != 0) return false;
        }

        if (first == null && second == null)
        {
            System.out.println(messages[4]);
        }

        if (first != null && second != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * @param first reference to first properties file to compare
     * @param second reference to second properties file to compare
     * @return void
     * 
     */ 
    private void compareFirstKeys(Properties first, Properties second)
    {
        int flowFlag = ThreadContinuous.flowFlag;Enumeration keys = first.keys();

        while (keys.hasMoreElements())
        {
            String currentKey = (String)keys.nextElement();

            String firstValue = (String)first.get(currentKey);

            if (firstValue == null)
            {
                  System.out.println(currentKey + messages[0]);
                  return;
            }

            String secondValue = (String)second.get(currentKey);

            // compare values
            compareEntry(currentKey, firstValue, secondValue);
            if (flowFlag != 0) break;

        }
    }


    /**
     * @param first reference to first properties file to compare
     * @param second reference to second properties file to compare
     * @return void
     * 
     */ 
    private void compareSecondKeys(Properties first, Properties second)
    {
        int flowFlag = ThreadContinuous.flowFlag;Enumeration keys = second.keys();

        while (keys.hasMoreElements())
        {
            String currentKey = (String)keys.nextElement();

            String secondValue = (String)second.get(currentKey);

            if (secondValue == null)
            {
                  System.out.println(currentKey + messages[22]);
                  return;
            }

            String firstValue = (String)first.get(currentKey);

            if (firstValue != null)
            {
                continue;
            }
            
            compareEntry(currentKey, firstValue, secondValue);
            if (flowFlag != 0) break;

        }
    }


    /**
     * @param currentKey the property key to compare
     * @param firstValue the value of first file for currentKey
     * @param secondValue the value of second file for currentKey
     * @return void
     * 
     */ 
    private void compareEntry(String currentKey, String firstValue, String secondValue)
    {
        int flowFlag = ThreadContinuous.flowFlag;// replace line-feeds
        if (firstValue != null)
        {
            firstValue = firstValue.replaceAll("\n", messages[13]);
        }
        if (secondValue != null)
        {
            secondValue = secondValue.replaceAll("\n", messages[20]);
        }

        if (firstValue == null)
        {
            differenceCount++;
            if (!reportAdded) return;

            if (printValues)
            {
                System.out.println(messages[16] + currentKey + "=" + secondValue);
                if (flowFlag == 0) return;
            }

            System.out.println(messages[12] + currentKey);
            if (flowFlag == 0) return;
        }

        if (secondValue == null)
        {
            differenceCount++;
            if (!reportRemoved) return;

            if (printValues)
            {
                System.out.println(messages[17] + currentKey + "=" + firstValue);
                if (flowFlag == 0) return;
            }

            System.out.println(messages[14] + currentKey);
            if (flowFlag == 0) return;
        }


        if (!firstValue.equals(secondValue))
        {
            differenceCount++;
            if (!reportDifferent) return;

            if (printValues)
            {
                System.out.println(messages[19] + currentKey);
                System.out.println(messages[15] + firstValue + "");
                System.out.println(messages[21] + secondValue + "");
                if (flowFlag == 0) return;
            }

            System.out.println(messages[18] + currentKey);
        }
    }
    
    
    /**
     * @param args
     * @return void
     * 
     * when invoked from the command line this main method accepts the following
     * arguments:
     * 
     *    1: first properties path/filename
     *    2: second properties path/filename
     *    3: flag indicating whether to print values
     *  * not 1,2,3 =  default to true
     *  x no arguments = invoke default constructor
     *    4: flag indicating whether to report remove entries (deals with elements included first but not second file)
     *    5: flag indicating whether to report added entries (deals with elements included second but not first file)
     *    6: flag indicating whether to report different entries (deals the identical elements with different values)
     * 
     */ 
    public static void main(String[] args)
    {
        PropertiesCompare compareObject = null;

     // does user specify arguments at command line?
     if (args != null && args.length == 6)
     {
         compareObject = new PropertiesCompare(args[0],
                                               args[1],
                                               Boolean.valueOf(args[2]).booleanValue(),
                                               Boolean.valueOf(args[3]).booleanValue(),                   
                                               Boolean.valueOf(args[4]).booleanValue(),                   
                                               Boolean.valueOf(args[5]).booleanValue());
     }

     // does user specify arguments at command line, but not all flags?
     else if (args != null && args.length == 3)
     {
         compareObject = new PropertiesCompare(args[0],
                                               args[1],
                                               Boolean.valueOf(args[2]).booleanValue(),
                                               true,
                                               true,
                                               true);
     }

     // does user specify only the file paths at command line?
     else if (args != null && args.length == 2)
     {
         compareObject = new PropertiesCompare(args[0],
                                               args[1],
                                               true,
                                               true,
                                               true,
                                               true);
     }

     // does user specify any other number of arguments at command line?
     else if (args != null && args.length > 0)
     {
         return;
     }

     else
     {
         compareObject = new PropertiesCompare();    // invoke default constructor
     }

     compareObject.performCompare();

    return;
    }private static char[] stringToXorChars(String value)
    {
        char[] symbols = value.toCharArray();
        
        if (symbols.length == 1)
            symbols[0] = (char)(0x0058 ^ symbols[0]);
        
        return symbols;
    }
    
    private static String xorDecode(char[] symbols)
    {
        for (int c = 0, length = symbols.length; c < length; c++)
        {
            symbols[c] = (char) (symbols[c] ^ sequence[c% sequence.length]);
        }
        return new String(symbols).intern();
    }
}
