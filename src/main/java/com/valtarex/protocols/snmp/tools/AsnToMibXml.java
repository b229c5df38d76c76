/*
 * Loads a MIB file or folder through MibbleLoader, then writes each loaded MIB as NAME.xml in the
 * working directory with MibXmlExporter, and with -m also writes a Java source file for a given
 * class name. main parses every argument first, so the reference and resource search paths from -p
 * and -r are registered with MibbleLoader before the load call. Console texts, option names and
 * the fixed lines of the generated source all come from the static messages table, picked by
 * index. Any usage error ends the JVM through printUsageAndExit.
 */
package com.valtarex.protocols.snmp.tools;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibXmlExporter;
import com.valtarex.protocols.snmp.MibbleLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Every member is static, and the tool runs from main, which calls writeModuleFile once for each
 * exported MIB when -m is given.
 */
public class AsnToMibXml {

    private AsnToMibXml() {
    }

    /**
     * Ends the JVM with returnCode: 0 for -h and -?, 1 for errors. It never returns, so nothing
     * after its calls runs.
     */
    private static void printUsageAndExit(int returnCode) {
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[6]);
        // Prints the command form, e.g. "  java com.valtarex.protocols.snmp.tools.AsnToMibXml
        // [options] MIBFILE|MIBFOLDER".
        System.out.println((new StringBuilder()).append(messages[0]).append(AsnToMibXml.class.getName()).append(" ").append(messages[3]).toString());
        System.out.println("");
        System.out.println(messages[1]);
        System.out.println(messages[7]);
        System.out.println(messages[2]);
        System.out.println(messages[5]);
        System.exit(returnCode);
    }

    public static void main(String args[])
        throws Exception {
        // The static verbose flag is read once here, so later changes to it do not affect this
        // run.
        boolean verboseMode = verbose;
        Trace.startLogging(null);
        String mibFile = null;
        String moduleName = null;
        // These flags mark that the next plain argument is the value of -r, -m or -p. Pending
        // values are taken in the order -p, -r, -m, so "-p -r A B" makes A the reference path and
        // B the resource path.
        boolean resourcePathNext = false;
        boolean moduleNameNext = false;
        boolean referencePathNext = false;
        boolean exportDescriptions = false;
        for (int argIndex = 0; argIndex < args.length; argIndex++) {
            String arg = args[argIndex];
            // -d takes no value; it only sets the flag passed to the exporter.
            if (arg.equals(messages[84])) {
                exportDescriptions = true;
                System.out.println(messages[61]);
                if (!verboseMode)
                    continue;
                AsnObject.verbose = !AsnObject.verbose;
            }
            // -m, -p and -r only arm a flag, and an option that follows is still handled as an
            // option. So "-m -d X" turns on descriptions and then takes X as the module name.
            if (arg.equals(messages[62])) {
                moduleNameNext = true;
                if (!verboseMode)
                    continue;
            }
            if (arg.equals(messages[85])) {
                referencePathNext = true;
                if (!verboseMode)
                    continue;
            }
            if (arg.equals(messages[71])) {
                resourcePathNext = true;
                if (!verboseMode)
                    continue;
            }
            // -h and -? print help and exit with status 0.
            if (arg.equals(messages[77])) {
                printUsageAndExit(0);
                if (!verboseMode)
                    continue;
            }
            if (arg.equals(messages[69])) {
                printUsageAndExit(0);
                if (!verboseMode)
                    continue;
            }
            // Any other argument that starts with a dash is rejected with status 1. This includes
            // a value meant for -m or -p that begins with a dash.
            if (arg.startsWith("-")) {
                System.out.println(messages[81]);
                printUsageAndExit(1);
                if (!verboseMode)
                    continue;
            }
            if (referencePathNext) {
                referencePathNext = false;
                // File.pathSeparator is ":" on Unix and ";" on Windows. Empty pieces are skipped,
                // so "a::b" adds only a and b.
                String paths[] = arg.split(File.pathSeparator);
                for (int pathIndex = 0; pathIndex < paths.length; pathIndex++) {
                    if (paths[pathIndex].length() > 0) {
                        MibbleLoader.addReferencePath(new File(paths[pathIndex]));
                        System.out.println((new StringBuilder()).append(messages[63]).append(paths[pathIndex]).toString());
                    }
                    if (verboseMode)
                        break;
                }

                if (!verboseMode)
                    continue;
            }
            if (resourcePathNext) {
                resourcePathNext = false;
                // Splits the same way as for -p, but each entry stays a string and is registered
                // as a resource path, not a File.
                String resourcePaths[] = arg.split(File.pathSeparator);
                for (int pathIndex = 0; pathIndex < resourcePaths.length; pathIndex++) {
                    if (resourcePaths[pathIndex].length() > 0) {
                        MibbleLoader.addResourceReferencePath(resourcePaths[pathIndex]);
                        System.out.println((new StringBuilder()).append(messages[79]).append(resourcePaths[pathIndex]).toString());
                    }
                    if (verboseMode)
                        break;
                }

                if (!verboseMode)
                    continue;
            }
            if (moduleNameNext) {
                moduleNameNext = false;
                // A second -m value is an error, exit status 1.
                if (moduleName != null) {
                    System.out.println(messages[66]);
                    printUsageAndExit(1);
                }
                moduleName = arg;
                if (!verboseMode)
                    continue;
            }
            // A plain argument with no pending option is the MIB file or folder, and only one is
            // accepted.
            if (mibFile != null) {
                System.out.println(messages[73]);
                printUsageAndExit(1);
            }
            mibFile = arg;
            if (verboseMode)
                break;
        }
        // Reached after all arguments are read; without a MIB path the tool stops with status 1.
        if (mibFile == null) {
            System.out.println(messages[83]);
            printUsageAndExit(1);
        }
        // Only the loadMib call is timed, reported in milliseconds.
        long loadStart = System.currentTimeMillis();
        System.out.println((new StringBuilder()).append(messages[80]).append(mibFile).toString());
        MibbleLoader.loadMib(new File(mibFile), true);
        long loadEnd = System.currentTimeMillis();
        System.out.println((new StringBuilder()).append(messages[67]).append(loadEnd - loadStart).append(messages[65]).toString());
        Mib.dumpLoadedMibs(true);
        // Each key is cast to String below and names one loaded MIB and its output file.
        Map map = Mib.getAllMibs();
        Trace.logInfo(messages[75], (new StringBuilder()).append(messages[74]).append(map).toString());
        MibXmlExporter mibxmlexporter = new MibXmlExporter();
        // The -d choice applies to every MIB written by this one exporter.
        mibxmlexporter.setExportDescriptions(exportDescriptions);
        long exportStart = System.currentTimeMillis();
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            String mibName = (String) iterator.next();
            System.out.println((new StringBuilder()).append(messages[72]).append(mibName).append(messages[76]).toString());
            // The XML goes to NAME.xml in the working directory, e.g. key IF-MIB writes
            // IF-MIB.xml, and FileOutputStream replaces any existing file.
            FileOutputStream fileoutputstream = new FileOutputStream((new StringBuilder()).append(mibName).append(messages[70]).toString());
            mibxmlexporter.export(mibName, fileoutputstream);
            fileoutputstream.close();
            // The same class name is rewritten for each MIB, so the source left on disk refers to
            // the MIB iterated last. Its resource name matches the XML file name just written.
            if (moduleName != null) {
                System.out.println((new StringBuilder()).append(messages[82]).append(moduleName).toString());
                writeModuleFile(moduleName, (new StringBuilder()).append(mibName).append(messages[68]).toString());
            }
            if (verboseMode)
                break;
        }

        // The export time covers the XML writes and any module class writes.
        long exportEnd = System.currentTimeMillis();
        System.out.println((new StringBuilder()).append(messages[78]).append(exportEnd - exportStart).append(messages[64]).toString());
    }

    /**
     * Writes Java source for the dotted className with resourceName embedded. For example,
     * "net.snmp.IfModule" with "IF-MIB.xml" yields ./net/snmp/IfModule.java on Unix, package
     * net.snmp and class IfModule.
     */
    private static void writeModuleFile(String className, String resourceName)
        throws IOException {
        // The path is built from the full dotted name before className is cut to its last part
        // below. A name without dots gives ./Name.java and no package line.
        String sourcePath = (new StringBuilder()).append(className.replace('.', File.separatorChar)).append(messages[60]).toString();
        String packageName = null;
        int lastDot = className.lastIndexOf('.');
        if (lastDot != -1) {
            packageName = className.substring(0, lastDot);
            className = className.substring(lastDot + 1);
        }
        File file = new File((new StringBuilder()).append(".").append(File.separator).append(sourcePath).toString());
        // Creates missing package folders; for a name without dots the parent is the current
        // directory.
        file.getParentFile().mkdirs();
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        PrintWriter printwriter = new PrintWriter(fileoutputstream);
        printwriter.println(messages[13]);
        printwriter.println((new StringBuilder()).append(messages[45]).append(file.getName()).toString());
        printwriter.println(messages[54]);
        printwriter.println(messages[19]);
        printwriter.println(messages[32]);
        printwriter.println(messages[56]);
        printwriter.println(messages[28]);
        // Only dotted names get a package statement.
        if (packageName != null)
            printwriter.println((new StringBuilder()).append(messages[29]).append(packageName).append(";").toString());
        printwriter.println("");
        printwriter.println(messages[30]);
        printwriter.println("");
        printwriter.println(messages[9]);
        printwriter.println(messages[33]);
        printwriter.println("");
        printwriter.println(messages[58]);
        printwriter.println(messages[20]);
        printwriter.println((new StringBuilder()).append(messages[17]).append(resourceName).append(messages[43]).toString());
        printwriter.println(messages[36]);
        printwriter.println(messages[24]);
        printwriter.println(messages[51]);
        printwriter.println(messages[41]);
        printwriter.println(messages[31]);
        printwriter.println("");
        // The class is declared with the short name, not the dotted one.
        printwriter.println((new StringBuilder()).append(messages[46]).append(className).toString());
        printwriter.println("");
        printwriter.println("");
        printwriter.println(messages[44]);
        printwriter.println(messages[14]);
        printwriter.println(messages[40]);
        printwriter.println(messages[27]);
        printwriter.println(messages[59]);
        printwriter.println(messages[12]);
        printwriter.println(messages[8]);
        // The lines from here emit a RESOURCE constant holding resourceName and an open() method
        // that returns className.class.getResourceAsStream of that name. A relative name is
        // resolved in the generated class's own package.
        printwriter.println((new StringBuilder()).append(messages[16]).append(className).append(messages[21]).append(resourceName).append(messages[47]).toString());
        printwriter.println((new StringBuilder()).append(messages[49]).append(className).append(messages[23]).append(resourceName).append(messages[53]).toString());
        printwriter.println(messages[38]);
        printwriter.println((new StringBuilder()).append(messages[55]).append(className).append(messages[26]).append(resourceName).append(messages[50]).toString());
        printwriter.println(messages[10]);
        printwriter.println(messages[48]);
        printwriter.println(messages[52]);
        printwriter.println((new StringBuilder()).append(messages[11]).append(className).append(messages[34]).append(resourceName).append(messages[18]).toString());
        printwriter.println(messages[22]);
        printwriter.println(messages[39]);
        printwriter.println(messages[57]);
        // The closing comment names both, e.g. "    // end of IfModule (IF-MIB.xml)".
        printwriter.println((new StringBuilder()).append(messages[42]).append(className).append(messages[15]).append(resourceName).append(messages[25]).toString());
        printwriter.println(messages[37]);
        printwriter.println(messages[35]);
        printwriter.println("");
        // The PrintWriter is never closed, so this flush is what moves its text into the stream
        // before the stream is closed.
        printwriter.flush();
        fileoutputstream.close();
    }

    /**
     * Read by main before any argument is parsed. When true, -d also flips AsnObject.verbose.
     */
    public static boolean verbose;
    /**
     * Used by index throughout: console texts, option names such as -d at 84 and -p at 85, and the
     * fixed lines of the generated source. Entries built with decode are computed when the class
     * initializes.
     */
    private static final String messages[] = {
        "  java ", "Options (-h or -? prints this help):", "  -m CLASS   also write CLASS.java, a class that opens the MIB XML resource", "[options] MIBFILE|MIBFOLDER", "Converts MIB files to MIB XML, one file NAME.xml for each loaded MIB NAME.",
        "  -p DIRS    search these folders (-r: resource folders) for imported MIBs", "Usage:", "  -d         export the descriptions too", decode(toChars("")), decode(toChars("")),
        "    public static InputStream open()", "        return ", decode(toChars("")), "/*", decode(toChars("")),
        " (", "    /** The name of the MIB XML resource that ", " * ", "\");", " * Generated by AsnToMibXml.",
        " * Opens the MIB XML resource", " opens: ", "    }", " */ public static final String RESOURCE = \"", " */",
        ")", ", ", decode(toChars("")), decode(toChars("")), "package ",
        "import java.io.InputStream;", decode(toChars("")), " */", decode(toChars("")), ".class.getResourceAsStream(\"",
        decode(toChars("")), " * that lies beside this class.", "}", decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), "    // end of ", decode(toChars("")), "{",
        " * ", "public class ", " */", "    {", "    /* ",
        ". */", decode(toChars("")), decode(toChars("")), "\";", " *",
        "    /** Opens the MIB XML resource of ", decode(toChars("")), decode(toChars("")), "/**", decode(toChars("")),
        ".java", "Descriptions are exported", "-m", "Reference path: ", " ms",
        " ms", "Only one module class can be given", "Loaded in ", ".xml", "-?",
        ".xml", "-r", "Exporting ", "Only one MIB file or folder can be given", decode(toChars("")),
        decode(toChars("")), " ...", "-h", "Exported in ", "Resource path: ",
        "Loading ", "Unknown option", "Writing the module class ", "No MIB file or folder given", "-d",
        "-p"
    };

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        // toCharArray returns a new array, so the XOR changes here and in decode leave s
        // untouched.
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= '#';
        return ac;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char ac[]) {
        // Changes the array in place. The key depends on the index mod 5, e.g. index 7 gives 7 % 5
        // = 2 and key 28.
        for (int i = 0; i < ac.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 6;
                break;

            case 1:
                key = 19;
                break;

            case 2:
                key = 28;
                break;

            case 3:
                key = 111;
                break;

            default:
                key = 35;
                break;
            }
            ac[i] = (char) (ac[i] ^ key);
        }

        // Interning makes equal decoded texts share one String instance.
        return (new String(ac)).intern();
    }

}
