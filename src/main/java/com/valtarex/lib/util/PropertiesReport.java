package com.valtarex.lib.util;

import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;

public class PropertiesReport
{
    private static final int[] sequence = new int[]{ 9, 23, 42, 8, 79 };

    private static String rootPath = "";
    private static String leftDirName = "left";    // dir to compare
    private static String rightDirName = "right";    // dir to compare with
    private String[] resFileNames;                // array of resource file names

    static ResourceBundle resourceBundle = null;

    final static String lineSeparator= System.getProperty("line.separator");
    
    private final static String[] messages =
    {
        "Not a folder: ", // 0
        "The root must hold the folders left and right.", // 1
        " has no counterpart on the right", // 2
        "File ", // 3
        xorDecode(stringToXorChars("")),
        "Compares each properties file under ROOT/left with the same file under ROOT/right.", // 5
        "Date: ", // 6
        "usage: java com.valtarex.lib.util.PropertiesReport ROOT   (ROOT holds the folders left and right)", // 7
        "Results:", // 8
        "Properties report" // 9
    };


    /**
     * @param pathToRoot file/dir to root of compare dirs
     */ 
    public PropertiesReport(String pathToRoot)
    {
        if (pathToRoot.endsWith("/"))
        {
            PropertiesReport.rootPath = pathToRoot;
        }
        else
        {
            PropertiesReport.rootPath = pathToRoot + "/";
        }
    }


    /**
     * @param array value of property [file names]
     * @return void
     * 
     */ 
    public void setResFileNames(Object[] array)
    {
        resFileNames = new String[array.length];
        System.arraycopy(array, 0, resFileNames, 0, resFileNames.length);
    }


    /**
     * @return array string of file names
     * 
     */ 
    public String[] getResFileNames()
    {
        return resFileNames;
    }


    /**
     * @param leftFileName file name to compare
     * @param rightFileName file name to compare with
     * @return void
     *
     * call PropertiesCompare to compare the given file pair
     * 
     */ 
    private void comparePair(String leftFileName, String rightFileName)
    {
        PropertiesCompare comparer = null;

        comparer = new PropertiesCompare(leftFileName, rightFileName, true, true, true, true);
        comparer.performCompare();
        System.out.println(lineSeparator + lineSeparator);
    }


    /**
     * @param rootName root of the directory to compare
     * @param currentSub sub-directory currently at
     * @return void
     *
     * iterate though the two directories, comparing each file and sub-directory pair
     * 
     */ 
    private void compareDirectory(String rootName, String currentSub)
    {
        int flowFlag = ThreadContinuous.flowFlag;String newRootName = rootName + currentSub;

        File newRoot = new File(newRootName);
        File[] markList = newRoot.listFiles();

        // is a directory?
        if (newRoot.isDirectory() == false)
        {
            System.out.println(messages[0] + newRootName + messages[4]);
            System.out.println(messages[1]);
            System.exit(-1);
        }

        int markCount = (markList == null) ? 0 : markList.length;

        if (markList == null)
        {
            return;
        }
        else
        {
            // recursively compare each file and sub-directory
            for (int index = 0; index < markCount; index++)
            {
                File currentMark = markList[index];

                if (currentMark.isFile())
                {
                    String leftFilename = rootPath + leftDirName + currentSub + "/" + currentMark.getName();

                    String rightFilename = rootPath + rightDirName + currentSub + "/" + currentMark.getName();
                    File rightFile = new File(rightFilename);

                    if (rightFile.exists())
                    {
                        // now compare the two files from the two dirs
                        comparePair(leftFilename, rightFilename);
                        if (flowFlag == 0) continue;
                    }

                    System.out.println(messages[3] + currentMark.getName() + messages[2]);
                    if (flowFlag == 0) continue;
                 }

                if (currentMark.isDirectory())
                {
                    String newSub = currentSub + "/" + currentMark.getName();
                    compareDirectory(rootName, newSub);
                }
                if (flowFlag != 0) break;
            }
        }
    }


    /**
     * @param args
     * @return void
     *
     * args[0]: root path of the directories to compare
     * 
     */ 
    public static void main(String[] args)
    {
    // does user specify the root path at command line?
    if (args != null && args.length == 1)
    {
        System.out.println(messages[9]);
        System.out.println(messages[5]);
        System.out.println(messages[6] + new Date().toString());
        System.out.println(messages[8] + lineSeparator);

        // create a PropertiesReport object
        PropertiesReport pdo = new PropertiesReport(args[0]);

        // new we must recursively iterate through the root dir and all subs
        pdo.compareDirectory(rootPath + leftDirName, "");
        if (ThreadContinuous.flowFlag == 0) return;
    }

    System.out.println(lineSeparator + messages[7] + lineSeparator);
    } private static char[] stringToXorChars(String value)
    {
        char[] symbols = value.toCharArray();
        
        if (symbols.length == 1)
            symbols[0] = (char)(0x004F ^ symbols[0]);
        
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
