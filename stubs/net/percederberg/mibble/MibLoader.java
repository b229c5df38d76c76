/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * the loader MibbleLoader calls. It finds the modules a MIB file imports in
 * the folders and resource folders it was given, and hands the parsing on to
 * jsmiparser.
 */
package net.percederberg.mibble;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.util.problem.DefaultProblemEventHandler;

public class MibLoader {
    private static final String[] EXTENSIONS = { "", ".mib", ".txt", ".my" };
    private static final Pattern MODULE = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=\\s*BEGIN");
    private static final Pattern IMPORTS = Pattern.compile("\\bIMPORTS\\b(.*?);", Pattern.DOTALL);
    private static final Pattern UNIVERSAL = Pattern.compile("\\[UNIVERSAL\\s+\\d+\\]\\s*IMPLICIT");
    private static final Pattern FROM = Pattern.compile("\\bFROM\\s+([A-Za-z][\\w-]*)");

    private final List<File> dirs = new ArrayList<File>();
    private final List<String> resourceDirs = new ArrayList<String>();

    public void addDir(File dir) {
        dirs.add(dir);
    }

    public void addResourceDir(String dir) {
        resourceDirs.add(dir);
    }

    /**
     * Loads the MIB file with the modules it imports.
     *
     * @return the first module the file defines
     */
    public Mib load(File file) throws IOException, MibLoaderException {
        MibLoaderLog log = new MibLoaderLog();
        List<URL> urls = new ArrayList<URL>();
        Set<String> modules = new LinkedHashSet<String>();
        String text = read(file.toURI().toURL());
        Matcher m = MODULE.matcher(text);
        if (!m.find()) {
            log.add(file.getName() + ": no module definition");
            throw new MibLoaderException(file, log);
        }
        String name = m.group(1);
        modules.add(name);
        urls.add(file.toURI().toURL());
        addImports(text, file.getAbsoluteFile().getParentFile(), urls, modules, log);
        if (!log.isEmpty()) {
            throw new MibLoaderException(file, log);
        }

        ByteArrayOutputStream problems = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(problems, true, "UTF-8");
        DefaultProblemEventHandler handler = new DefaultProblemEventHandler(out, out);
        SmiDefaultParser parser = new SmiDefaultParser(handler);
        parser.getFileParserPhase().setInputUrls(urls);
        SmiMib smiMib;
        try {
            smiMib = parser.parse();
        } catch (RuntimeException e) {
            log.add(problems.toString("UTF-8") + e);
            throw new MibLoaderException(file, log);
        }
        if (handler.isNotOk()) {
            log.add(problems.toString("UTF-8"));
            throw new MibLoaderException(file, log);
        }
        SmiModule module = smiMib.findModule(name);
        return new Mib(module);
    }

    private void addImports(String text, File fileDir, List<URL> urls, Set<String> modules, MibLoaderLog log)
            throws IOException {
        Matcher imports = IMPORTS.matcher(text.replaceAll("--[^\\n]*", ""));
        if (!imports.find()) {
            return;
        }
        Matcher from = FROM.matcher(imports.group(1));
        while (from.find()) {
            String module = from.group(1);
            if (!modules.add(module)) {
                continue;
            }
            URL url = find(module, fileDir);
            if (url == null) {
                log.add("cannot find the module " + module);
                continue;
            }
            String imported = read(url);
            urls.add(parseable(module, imported, url));
            addImports(imported, fileDir, urls, modules, log);
        }
    }

    private URL find(String module, File fileDir) throws IOException {
        List<File> searched = new ArrayList<File>();
        searched.add(fileDir);
        searched.addAll(dirs);
        for (String ext : EXTENSIONS) {
            for (File dir : searched) {
                File f = new File(dir, module + ext);
                if (f.isFile()) {
                    return f.toURI().toURL();
                }
            }
            for (String dir : resourceDirs) {
                URL url = MibLoader.class.getClassLoader().getResource(dir + "/" + module + ext);
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * jsmiparser does not take the universal tags of the SMI modules'
     * base types ("Integer32 ::= [UNIVERSAL 2] IMPLICIT INTEGER ..."): such a
     * module is handed on without them, from a temporary copy.
     */
    private static URL parseable(String module, String text, URL url) throws IOException {
        if (!UNIVERSAL.matcher(text).find()) {
            return url;
        }
        File copy = File.createTempFile(module, ".mib");
        copy.deleteOnExit();
        Files.write(copy.toPath(), UNIVERSAL.matcher(text).replaceAll("").getBytes(StandardCharsets.ISO_8859_1));
        return copy.toURI().toURL();
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
