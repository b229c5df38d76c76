/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * the type of a symbol, and the syntax types below it; made from a jsmiparser type.
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.List;

import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiType;

import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.NumberValue;

/**
 * Unlike mibble's MibType, which is abstract, this stub is concrete: of returns a plain MibType
 * for OBJECT IDENTIFIER or an unknown primitive, where mibble has a dedicated type class.
 */
public class MibType {
    private final SmiType smiType;

    public MibType() {
        this(null);
    }

    protected MibType(SmiType smiType) {
        this.smiType = smiType;
    }

    /**
     * @return the syntax type of a jsmiparser type, or null
     */
    public static MibType of(SmiType t) {
        if (t == null) {
            return null;
        }
        if (t.getElementType() != null || t.getElementTypeToken() != null) {
            return new SequenceOfType(t);
        }
        if (t.getFields() != null && !t.getFields().isEmpty()) {
            return new SequenceType(t);
        }
        SmiPrimitiveType p = t.getPrimitiveType();
        if (p == SmiPrimitiveType.BITS) {
            return new BitSetType(t);
        }
        if (p == SmiPrimitiveType.OCTET_STRING || p == SmiPrimitiveType.IP_ADDRESS || p == SmiPrimitiveType.OPAQUE) {
            return new StringType(t);
        }
        if (p == null || p == SmiPrimitiveType.OBJECT_IDENTIFIER) {
            return new MibType(t);
        }
        return new IntegerType(t);
    }

    /**
     * @return the named type the syntax refers to, or null for a base type
     */
    public MibTypeSymbol getReferenceSymbol() {
        for (SmiType t = smiType; t != null; t = t.getBaseType()) {
            if (t.getId() != null) {
                // Builds a new MibTypeSymbol from the type id alone, whereas mibble returns the
                // symbol defined in the loaded MIB; the ids INTEGER, OCTET STRING, OBJECT
                // IDENTIFIER and BITS count as no reference.
                return isBase(t) ? null : new MibTypeSymbol(t.getId());
            }
        }
        return null;
    }

    private static boolean isBase(SmiType t) {
        return t.getId().equals("INTEGER") || t.getId().equals("OCTET STRING")
                || t.getId().equals("OBJECT IDENTIFIER") || t.getId().equals("BITS");
    }

    protected MibValueSymbol[] namedNumbers() {
        for (SmiType t = smiType; t != null; t = t.getBaseType()) {
            List<SmiNamedNumber> numbers = t.getNamedNumbers();
            if (numbers != null && !numbers.isEmpty()) {
                MibValueSymbol[] symbols = new MibValueSymbol[numbers.size()];
                for (int i = 0; i < symbols.length; i++) {
                    symbols[i] = new MibValueSymbol(numbers.get(i).getId(), numbers.get(i).getValue());
                }
                return symbols;
            }
        }
        return new MibValueSymbol[0];
    }

    /**
     * @return the nearest size and value constraints of the type, or null
     */
    protected Constraint constraint() {
        List<SmiRange> sizes = null;
        List<SmiRange> ranges = null;
        for (SmiType t = smiType; t != null; t = t.getBaseType()) {
            if (sizes == null && t.getSizeConstraints() != null && !t.getSizeConstraints().isEmpty()) {
                sizes = t.getSizeConstraints();
            }
            if (ranges == null && t.getRangeConstraints() != null && !t.getRangeConstraints().isEmpty()) {
                ranges = t.getRangeConstraints();
            }
        }
        List<Constraint> all = new ArrayList<Constraint>();
        if (sizes != null) {
            all.add(new SizeConstraint(toConstraints(sizes)));
        }
        if (ranges != null) {
            all.addAll(toConstraints(ranges));
        }
        if (all.isEmpty()) {
            return null;
        }
        return all.size() == 1 ? all.get(0) : new CompoundConstraint(all);
    }

    private static List<Constraint> toConstraints(List<SmiRange> ranges) {
        List<Constraint> list = new ArrayList<Constraint>();
        for (SmiRange r : ranges) {
            if (r.isSingle()) {
                list.add(new ValueConstraint(new NumberValue(r.getMinValue())));
            } else {
                list.add(new ValueRangeConstraint(new NumberValue(r.getMinValue()), new NumberValue(r.getMaxValue())));
            }
        }
        return list;
    }
}
