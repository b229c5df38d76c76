/*
 * Loads MIB files through one shared Mibble loader and copies their object-identifier symbols into
 * the MibNode tree. loadMib either walks a directory or loads one file. For each OID value,
 * registerSymbols converts it with toOid, finds or creates its MibNode, and fills access, status,
 * description, index and type data only on that node's first registration. applyConstraint and
 * applyEnumValues turn Mibble constraints and named values into node constraints and symbols. Each
 * method reads AbstractMibAccess.abortRequested once at entry, and load failures are logged and
 * rethrown as IOException.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;

import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.RealType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * Loads MIB files and registers their symbols as MIB nodes.
 */
public class MibbleLoader
{
    /**
     * Single loader shared by every call, so a search directory added through either add method
     * applies to all later loads.
     */
    private static  MibLoader loader;
    /**
     * Static fields initialize in textual order, so this block runs before the strings table near
     * the end of the class is filled and must not read it.
     */
    static
    {
        loader = new MibLoader();
        // Bundled SMIv2 and SMIv1 modules are added as classpath search directories, so modules
        // imported by a loaded file can be resolved without the caller adding paths.
        addResourceReferencePath("mibs/smiv2");
        addResourceReferencePath("mibs/smiv1");
    }

    // -------------------------------------------------------------------------
    // Member functions
    // -------------------------------------------------------------------------
    public static void addReferencePath(File dir)
    {
        // Adds a file-system directory to the shared loader's search path for imported modules.
        loader.addDir(dir);
    }

    public static void addResourceReferencePath(String dir)
    {
        // Like addReferencePath, but the directory is looked up on the classpath; the static block
        // uses this for the bundled modules.
        loader.addResourceDir(dir);
    }

    public static void loadMib(File mibFile) throws IOException
    {
        // Loads without echoing errors to standard error; failures are still traced and thrown.
        loadMib(mibFile, false);
    }

    public static void loadMib(File mibFile, boolean displayVerboseErrors) throws IOException
    {
        // The abort flag is read once here, so a request raised while this call runs is seen only
        // by later calls.
        boolean detectedAbort = AbstractMibAccess.abortRequested;

        if(mibFile.isDirectory())
        {
            // A directory is not parsed itself; its direct children are examined instead.
            File[] children = mibFile.listFiles();
            for (int i = 0; i < children.length; i++)
            {
                // Only names ending in ".mib" are loaded, compared case-sensitively, so a
                // subdirectory is descended into only if its own name ends that way. An
                // IOException from one child stops the remaining children and reaches the caller.
                if (children[i].getName().endsWith(strings[17]))
                {
                    loadMib(children[i], displayVerboseErrors);
                }
                if (detectedAbort)
                    break;
            }
            // With no abort requested, the directory has been fully handled by the loop and is
            // never handed to the loader.
            if (!detectedAbort)
                return;
        }
        try
        {
            // The loader parses the file and resolves its imports through the search directories
            // added above.
            net.percederberg.mibble.Mib mib = loader.load(mibFile);
            // Registration runs only after a successful parse; any exception it throws, such as a
            // duplicate OID, lands in the generic catch below.
            registerSymbols(mib);
        }
        catch(MibLoaderException e)
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // The loader exception carries a log of individual parse errors; printing it into a
            // string puts the whole report into both the trace entry and the optional stderr line.
            e.getLog().printTo(printWriter);
            printWriter.flush();
            Trace.logError(strings[20], strings[14] + mibFile.getName() + strings[23] + stringWriter.getBuffer().toString(), e);
            if (displayVerboseErrors)
            {
                System.err.println(strings[19]+ mibFile.getName()+ strings[15] + stringWriter.getBuffer().toString());
            }

            // Callers see only IOException, whose message is the text of the caught exception.
            throw new IOException(e.toString());
        }
        catch(Exception e)
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // Non-loader failures have no error log, so only the exception message is reported.
            printWriter.print(e.getMessage());
            printWriter.flush();
            Trace.logError(strings[21], strings[24] + mibFile.getName() + strings[18] + stringWriter.getBuffer().toString(), e);
            if (displayVerboseErrors)
            {
                System.err.println(strings[22]+ mibFile.getName()+ strings[16] + stringWriter.getBuffer().toString());
            }
            throw new IOException(e.toString());
        }
    }

    /**
     * Builds the numeric OID by walking parent links to the root twice: the first pass counts the
     * depth to size the array, and the second fills it from the end so the root lands at index 0.
     */
    private static AsnObjectIdentifier toOid(ObjectIdentifierValue objectIdentifierValue)
    {
        boolean detectedAbort = AbstractMibAccess.abortRequested;

        // Determine how deep in the MIB tree the symbol is
        int length = 0;
        ObjectIdentifierValue parent = objectIdentifierValue;
        while (parent != null)
        {
            length++;
            parent = parent.getParent();
            if (detectedAbort)
                break;
        }

        // Fill an array with the symbol's sub-values, from leaf to root
        int[] components = new int[length];
        ObjectIdentifierValue current = objectIdentifierValue;

        while (current != null)
        {
            // Example: a leaf with value 1 whose parent is 3 and grandparent 1 gives length 3,
            // then fills slot 2 with 1, slot 1 with 3 and slot 0 with 1, producing 1.3.1.
            components[--length] = current.getValue();
            current = current.getParent();
            if (detectedAbort)
                break;
        }
        return new AsnObjectIdentifier(components);
    }

    /**
     * Registers every value symbol of one parsed MIB. A node's properties come from the first MIB
     * that registers it; later MIBs naming the same OID only add their MIB name.
     */
    private static void registerSymbols(net.percederberg.mibble.Mib mib) throws Exception
    {
        boolean detectedAbort = AbstractMibAccess.abortRequested;

        // Holds the OIDs seen in this one MIB, so a duplicate is caught within a file; the same
        // OID coming from another MIB is allowed and shares the node.
        HashSet<String> oids = new HashSet<String>();

        Iterator<?> iter = mib.getAllSymbols().iterator();
        while (iter.hasNext())
        {
            Object item = iter.next();

            if (item instanceof MibValueSymbol)
            {
                MibValueSymbol value = (MibValueSymbol) item;

                // There are lots of top-level symbols - only check object
                // identifiers
                try
                {
                    // Value symbols of any other value kind are logged and skipped, since only
                    // OIDs map to nodes.
                    if (!(value.getValue() instanceof ObjectIdentifierValue))
                    {
                        Trace.logError(strings[1], strings[7] + value.getValue().getClass().getName() + strings[8] + value.getValue());
                        if (!detectedAbort) { continue; }
                    }
                }
                catch(Exception e)
                {
                    throw e;
                }

                AsnObjectIdentifier oid = toOid((ObjectIdentifierValue) value.getValue());
                String oidString = oid.getStringValue();

                try
                {
                    // HashSet.add returns false when the OID is already present. The exception
                    // stops registration midway, leaving earlier symbols registered, and loadMib
                    // reports it as an IOException.
                    if (!oids.add(oidString))
                    {
                        Trace.logError(strings[9], strings[3] + oidString);
                        throw new Exception(strings[2] + oidString + strings[5] + value.getName() + "");
                    }
                }
                catch(Exception e)
                {
                    throw e;
                }

                // findOrCreate returns the existing node when another MIB or an index reference
                // already produced this OID.
                MibNode newMibNode = MibNode.findOrCreate(oid);
                boolean isMib = false;
                try
                {
                    // Must be computed before addMib below, which would make the list non-empty;
                    // true means this MIB is the node's first.
                    isMib = newMibNode.getMibs().size() == 0;
                }
                catch(Exception e)
                {
                    throw e;
                }
                // The platform system property, defaulting to an empty string, is recorded with
                // every MIB name added to a node.
                String platformProp = System.getProperties().getProperty(strings[6], "");
                try
                {
                    newMibNode.addMib(value.getMib().getName(), platformProp);
                    if ((value.getName() != null))
                       try
                       {
                           // The symbol name is applied only while the node's name still equals
                           // its id as text, so a name set earlier is kept.
                           if (newMibNode.getName().equals("" + newMibNode.getId()))
                           {
                               newMibNode.setName(value.getName());
                           }
                       }
                       catch(Exception e)
                       {
                           throw e;
                       }
                }
                catch(Exception e)
                {
                    throw e;
                }

                try
                {
                    // Nodes that already had a MIB stop here and keep the properties set by their
                    // first MIB.
                    if (!isMib && !detectedAbort) { continue; }
                }
                catch(Exception e)
                {
                    throw e;
                }
                // set the mibnode preperties
                MibType type = value.getType();

                if (type instanceof SnmpObjectType)
                {
                    SnmpObjectType objType = (SnmpObjectType) type;

                    // Get access level
                    SnmpAccess access = objType.getAccess();
                    try
                    {
                        // READ_ONLY, READ_CREATE and READ_WRITE make the node readable; any other
                        // access value leaves the flag untouched.
                        if (access == SnmpAccess.READ_ONLY)
                        {
                            newMibNode.setReadable(true);
                        }
                        else
                           if ((access == SnmpAccess.READ_CREATE) || (access == SnmpAccess.READ_WRITE))
                           {
                               newMibNode.setReadable(true);
                           }
                    }
                    catch(Exception e)
                    {
                        throw e;
                    }
                    try
                    {
                        // WRITE_ONLY, READ_CREATE and READ_WRITE make the node writable, so
                        // READ_CREATE and READ_WRITE set both flags.
                        if (access == SnmpAccess.WRITE_ONLY)
                        {
                            newMibNode.setWritable(true);
                        }
                        else
                           if ((access == SnmpAccess.READ_CREATE) || (access == SnmpAccess.READ_WRITE))
                           {
                               newMibNode.setWritable(true);
                           }
                    }
                    catch(Exception e)
                    {
                        throw e;
                    }

                    // Set description
                    String description = objType.getDescription();
                    try
                    {
                        // A missing description leaves whatever the node already holds.
                        if (description != null)
                        {
                            newMibNode.setDescription(description);
                        }
                    }
                    catch(Exception e)
                    {
                        throw e;
                    }

                    // Set status
                    try
                    {
                        SnmpStatus status = objType.getStatus();

                        // Status codes map CURRENT to 3, DEPRECATED to 4, MANDATORY to 2, OBSOLETE
                        // to 5 and OPTIONAL to 1; any other status sets nothing.
                        if (status == SnmpStatus.CURRENT)
                        {
                            newMibNode.setStatus(3);
                        }
                        else
                           if (status == SnmpStatus.DEPRECATED)
                           {
                               newMibNode.setStatus(4);
                           }
                           else
                              if (status == SnmpStatus.MANDATORY)
                              {
                                  newMibNode.setStatus(2);
                              }
                              else
                                 if (status == SnmpStatus.OBSOLETE)
                                 {
                                     newMibNode.setStatus(5);
                                 }
                                 else
                                    if (status == SnmpStatus.OPTIONAL)
                                    {
                                        newMibNode.setStatus(1);
                                    }
                    }
                    catch(Exception e)
                    {
                        throw e;
                    }
                    // Each index entry that is an OID adds that column's node, creating it if
                    // needed; entries of other kinds are only logged.
                    for (Iterator<?> i1 = objType.getIndex().iterator(); i1.hasNext();)
                    {
                        Object obj = i1.next();
                        try
                        {
                            if (obj instanceof ObjectIdentifierValue)
                            {
                                newMibNode.addIndex(MibNode.findOrCreate(toOid((ObjectIdentifierValue) obj)));
                            }
                            else
                            {
                                Trace.logError(strings[13], strings[10]);
                            }

                            if (detectedAbort)
                            break;
                            else continue;
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }
                    }

                    // Set syntax/type
                    MibType mibType = objType.getSyntax();

                    if (mibType != null)
                    {
                        // Set type name
                        MibTypeSymbol typeSymbol = mibType.getReferenceSymbol();
                        try
                        {
                            if (typeSymbol != null)
                            {
                                String symName = typeSymbol.getName();
                                newMibNode.setTypeSymbol(symName);
                            }
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }
                    }
                    try
                    {
                        // A null syntax matches none of these branches and ends as
                        // ASNTYPE_UNSPECIFIED.
                        if (mibType instanceof IntegerType)
                        {
                            newMibNode.setType(ASNTYPE_INTEGER);
                            // Enumerated labels are stored before the constraint is applied, so a
                            // node can hold both.
                            applyEnumValues(newMibNode, ((IntegerType) mibType).getAllSymbols());
                            applyConstraint(newMibNode, ((IntegerType) mibType).getConstraint());
                        }
                        else
                        if (mibType instanceof RealType)
                        {
                            newMibNode.setType(ASNTYPE_REAL);
                        }
                        else
                        if (mibType instanceof StringType)
                        {
                            newMibNode.setType(ASNTYPE_STRING);
                            if (newMibNode.getTypeSymbol() != null)
                            {
                                // refine the string type by its type alias
                                try
                                {
                                  // String subtypes are refined by type name, ignoring case:
                                  // SnmpAdminString becomes 7, DisplayString 6, IpAddress 8 and
                                  // MacAddress 9; other names stay ASNTYPE_STRING.
                                  if (newMibNode.getTypeSymbol().equalsIgnoreCase(strings[0]))
                                  {
                                    newMibNode.setType(7);
                                  }
                                  else
                                  if (newMibNode.getTypeSymbol().equalsIgnoreCase(strings[12]))
                                  {
                                    newMibNode.setType(6);
                                  }
                                  else
                                  if (newMibNode.getTypeSymbol().equalsIgnoreCase(strings[4]))
                                  {
                                    newMibNode.setType(8);
                                  }
                                  else
                                  if (newMibNode.getTypeSymbol().equalsIgnoreCase(strings[11]))
                                  {
                                    newMibNode.setType(9);
                                  }
                                }
                                catch(Exception e)
                                {
                                  throw e;
                                }
                            }
                            // Applied after the refinement above, because applyConstraint reads
                            // the node type to decide between string-length and byte-array-length
                            // constraints.
                            applyConstraint(newMibNode, ((StringType) mibType).getConstraint());
                        }
                        else
                        if (mibType instanceof SequenceType)
                        {
                            newMibNode.setType(ASNTYPE_SEQUENCE);
                        }
                        else
                        if (mibType instanceof SequenceOfType)
                        {
                            newMibNode.setType(ASNTYPE_SEQUENCEOF);
                            applyConstraint(newMibNode, ((SequenceOfType) mibType).getConstraint());
                        }
                        else
                        if (mibType instanceof BitSetType)
                        {
                            // BITS syntax is stored as a string type, with the bit names recorded
                            // as symbols.
                            newMibNode.setType(ASNTYPE_STRING);
                            applyEnumValues(newMibNode, ((BitSetType) mibType).getAllSymbols());
                            applyConstraint(newMibNode, ((BitSetType) mibType).getConstraint());
                        }
                        else
                        {
                            newMibNode.setType(ASNTYPE_UNSPECIFIED);
                        }
                    }
                    catch(Exception e)
                    {
                        throw e;
                    }
                }
            }
            // Leaves the symbol loop only when an abort was requested at entry.
            if (detectedAbort)
            break;
        }
    }

    /**
     * Node type codes set by registerSymbols; the refined string codes 6 to 9 are used as literals
     * and also tested in applyConstraint.
     */
    private static final int ASNTYPE_UNSPECIFIED = 0xFF;
    private static final int ASNTYPE_INTEGER     = 0x01;
    private static final int ASNTYPE_REAL        = 0x02;
    private static final int ASNTYPE_STRING      = 0x03;
    private static final int ASNTYPE_SEQUENCE    = 0x04;
    private static final int ASNTYPE_SEQUENCEOF  = 0x05;

    /**
     * Translates one Mibble constraint into node constraints: compound constraints recurse into
     * each part, and size, single-value and value-range constraints add one node constraint each.
     * Any other kind is logged.
     */
    private static void applyConstraint(MibNode mibNode, Constraint constraint)
    {
        boolean detectedAbort = AbstractMibAccess.abortRequested;

        try
        {
            // A syntax without a constraint adds nothing.
            if (constraint == null)  return;
        }
        catch(NumberFormatException e)
        {
          throw e;
        }

        try
        {
            if (constraint instanceof CompoundConstraint)
            {
                for (Iterator<?> it = ((CompoundConstraint) constraint).getConstraintList().iterator(); it.hasNext();)
                {
                    // Each part is applied separately, so SIZE(0..8 | 16) adds two constraints;
                    // nested compounds recurse again.
                    applyConstraint(mibNode, (Constraint) it.next());
                    if (detectedAbort)  break;
                }
                if (!detectedAbort) return;
            }
        }
        catch(NumberFormatException e)
        {
          throw e;
        }

        try
        {
            if (constraint instanceof SizeConstraint)
            {
                // A SIZE constraint lists allowed lengths as single values and ranges, and each
                // entry adds its own length constraint.
                Iterator<?> it = ((SizeConstraint) constraint).getValues().iterator();
                while (it.hasNext())
                {
                    Constraint constraint2 = (Constraint) it.next();

                    try
                    {
                        if (constraint2 instanceof ValueConstraint)
                        {
                            ValueConstraint valueConst = (ValueConstraint) constraint2;
                            // An exact size such as SIZE(6) becomes a 6..6 string-length
                            // constraint, whatever the node type.
                            int len = Integer.parseInt(valueConst.getValue().toString());

                            mibNode.addConstraint(new StringLengthMibConstraint(len, len));
                        }
                        // Single-value entries are finished after being added; only range entries
                        // continue below.
                        if (!(constraint2 instanceof ValueRangeConstraint))
                            { if (detectedAbort)  break; else continue; }
                    }
                    catch(NumberFormatException e)
                    {
                        throw e;
                    }
                    ValueRangeConstraint valueRangeConst = (ValueRangeConstraint) constraint2;
                    // Both bounds must parse as int; otherwise NumberFormatException propagates
                    // out through registerSymbols and loadMib.
                    int lower = Integer.parseInt(valueRangeConst.getLowerBound().toString());
                    int upper = Integer.parseInt(valueRangeConst.getUpperBound().toString());

                    try
                    {
                        // Example: DisplayString (SIZE(0..255)) has type 6 and gets
                        // StringLength(0, 255), while IpAddress (type 8) or a plain OCTET STRING
                        // (type 3) with the same range gets a byte-array-length constraint.
                        if (mibNode.getType() == 6
                            || mibNode.getType() == 7)
                        {
                            mibNode.addConstraint(new StringLengthMibConstraint(lower, upper));
                        }
                        else
                        {
                            mibNode.addConstraint(new ByteArrayLengthMibConstraint(lower, upper));
                        }

                        if (detectedAbort)
                            break;
                        else
                            continue;
                    }
                    catch(NumberFormatException e)
                    {
                        throw e;
                    }
                }

                try
                {
                    if (!detectedAbort)
                        return;
                }
                catch(NumberFormatException e)
                {
                    throw e;
                }
            }
        }
        catch(NumberFormatException e)
        {
            throw e;
        }

        try
        {
            if (constraint instanceof ValueConstraint)
            {
                ValueConstraint valueConst = (ValueConstraint) constraint;
                // A lone value outside SIZE, such as (5), becomes an exact integer constraint.
                int value = Integer.parseInt(valueConst.getValue().toString());

                mibNode.addConstraint(new IntMibConstraint(value));
                if (!detectedAbort)
                    return;
            }
        }
        catch(NumberFormatException e)
        {
            throw e;
        }

        try
        {
            if (constraint instanceof ValueRangeConstraint)
            {
                ValueRangeConstraint valueRangeConst = (ValueRangeConstraint) constraint;
                // These defaults stay in effect when a bound's text does not parse as a long.
                long lowerLongValue = Integer.MIN_VALUE;
                try
                {
                    lowerLongValue = Long.parseLong(valueRangeConst.getLowerBound().toString());
                }
                catch(NumberFormatException e) { }

                long upperLongValue = Integer.MAX_VALUE;
                try
                {
                    upperLongValue = Long.parseLong(valueRangeConst.getUpperBound().toString());
                }
                catch(NumberFormatException e) { }

                // Bounds are parsed as long and then clamped to int, so a range of 0..4294967295
                // becomes 0..2147483647 instead of failing.
                if (lowerLongValue < Integer.MIN_VALUE)
                    lowerLongValue = Integer.MIN_VALUE;

                if (upperLongValue > Integer.MAX_VALUE)
                    upperLongValue = Integer.MAX_VALUE;

                mibNode.addConstraint(new IntRangeMibConstraint((int) lowerLongValue, (int) upperLongValue));
                if (!detectedAbort)
                    return;
            }
        }
        catch(NumberFormatException e) {
            throw e;
        }

        // Reached only by constraint kinds not handled above, or on abort; nothing is added to the
        // node.
        Trace.logError(strings[25], strings[26]);
    }

    /**
     * Copies named values onto the node as name and value-text pairs, so up(1) adds "up" with "1";
     * a null array adds nothing.
     */
    private static void applyEnumValues(MibNode mibNode, MibValueSymbol[] symbols)
    {
        boolean detectedAbort = AbstractMibAccess.abortRequested;

        try
        {
            if (symbols == null)
                return;
        }
        catch(NumberFormatException e)
        {
            throw e;
        }

        for (int i = 0; i < symbols.length; i++) {
            mibNode.addSymbol(symbols[i].getName(), symbols[i].getValue().toString());

            if (detectedAbort)
                break;
        }
    }

        /**
         * Message and type-name texts used throughout the class, addressed by index. Entries built
         * with decrypt are computed once, when this table is initialized.
         */
        private static final String[] strings =
        {
        "SnmpAdminString", //0
        decrypt(toChars("")), //1
        "Duplicate OID ", //2
        decrypt(toChars("")), //3
        "IpAddress", //4
        " for ", //5
        "valtarex.mib.platform", //6
        decrypt(toChars("")), //7
        decrypt(toChars("")), //8
        decrypt(toChars("")), //9
        decrypt(toChars("")), //10
        "MacAddress", //11
        "DisplayString", //12
        decrypt(toChars("")), //13
        decrypt(toChars("")), //14
        ": ", //15
        ": ", //16
        ".mib", //17
        decrypt(toChars("")), //18
        "Cannot load ", //19
        decrypt(toChars("")), //20
        decrypt(toChars("")), //21
        "Cannot load ", //22
        decrypt(toChars("")), //23
        decrypt(toChars("")), //24
        decrypt(toChars("")), //25
        decrypt(toChars(""))  //26
        };

    /*
     * String decoding
     * toChars() and decrypt() turn the obfuscated string constants back
     * into readable text with a repeating XOR key.
     */
    private static char[] toChars(String s)
    {
        // toCharArray returns a fresh array, which decrypt then rewrites in place.
        char[] c = s.toCharArray();

        /* single-character strings get an extra XOR */
        if (c.length == 1) c[0] ^= 'y';

        return c;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, rewriting the given
     * array in place.
     */
    private static String decrypt(char[] encoded)
    {
        char[] decoded = encoded;
        for (int i = 0, j = decoded.length; i < j; i++)
        {
            char c = decoded[i];
            // For example, index 7 gives 7 % 5 = 2 and uses key 18, and index 5 starts the cycle
            // again with 't'.
            switch (i % 5)
            {
               case 0:
               {
                   c ^= 't';
                   break;
               }
               case 1:
               {
                   c ^= 30;
                   break;
               }
               case 2:
               {
                   c ^= 18;
                   break;
               }
               case 3:
               {
                   c ^= '\\';
                   break;
               }
               default:
               {
                   c ^= 'y';
                   break;
               }
            }
            decoded[i] = c;
        }
        // Interning makes equal results share one String instance.
        return (new String(decoded)).intern();
    }
}
