/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a loaded MIB module, over the jsmiparser module.
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiOidValue;

public class Mib {
    private final SmiModule module;

    Mib(SmiModule module) {
        this.module = module;
    }

    public String getName() {
        return module.getId();
    }

    /**
     * @return a value symbol for each object identifier the module defines
     */
    public Collection<MibSymbol> getAllSymbols() {
        // Type symbols are left out here; mibble's Mib returns them too.
        List<MibSymbol> symbols = new ArrayList<MibSymbol>();
        for (SmiOidValue value : module.getOidValues()) {
            symbols.add(new MibValueSymbol(this, value));
        }
        return symbols;
    }
}
