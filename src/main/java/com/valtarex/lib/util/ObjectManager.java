/*
 * Keeps a registry of ObjectDefinition records, each holding an identifier, type, priority and
 * object, in registration order. Callers add records, remove them by object identity, take a
 * snapshot array or search by type and identifier. The multi-step operations lock the vector so
 * they see a consistent list, while single adds rely on Vector's own synchronized methods.
 */
package com.valtarex.lib.util;

import java.util.Vector;

public class ObjectManager {
    private Vector objects = new Vector();

    public void registerObject(String identifier, int type, int priority, Object object) {
        ObjectDefinition objectDefinition = new ObjectDefinition(identifier, type, priority, object);
        this.objects.addElement(objectDefinition);
    }

    /**
     * Removes every record whose object is the same reference, not merely an equal one; the index
     * only advances when nothing is removed, because removal shifts the next record into the
     * current slot, so [A, B, A] ends as [B].
     */
    public void unRegisterObject(Object object) {
        synchronized(this.objects) {
            int index = 0;

            while (index < this.objects.size()) {
                if (((ObjectDefinition)this.objects.elementAt(index)).getObject() == object) {
                    this.objects.removeElementAt(index);
                } else {
                    ++index;
                }
            }
        }
    }

    /**
     * Returns a new array, so later registrations or removals do not change it, though it holds
     * the same record objects.
     */
    public ObjectDefinition[] getRegisteredObjects() {
        synchronized(this.objects) {
            ObjectDefinition[] registeredIds = new ObjectDefinition[this.objects.size()];
            this.objects.copyInto(registeredIds);
            return registeredIds;
        }
    }

    /**
     * A null identifier matches only records with a null identifier; otherwise equals decides.
     * Priority plays no part, and no match gives an empty array.
     */
    public ObjectDefinition[] findObjectsByIdAndType(String identifier, int type) {
        Vector foundIds = new Vector();
        synchronized(this.objects) {
            int index = 0;

            while (index < this.objects.size()) {
                ObjectDefinition objectDefinition = (ObjectDefinition)this.objects.elementAt(index);
                if (objectDefinition.getType() == type) {
                    if (identifier == null) {
                        if (objectDefinition.getIdentifier() == null) {
                            foundIds.addElement(objectDefinition);
                        }
                    } else if (objectDefinition.getIdentifier() != null
                            && objectDefinition.getIdentifier().equals(identifier)) {
                        foundIds.addElement(objectDefinition);
                    }
                }

                ++index;
            }
        }

        ObjectDefinition[] foundElements = new ObjectDefinition[foundIds.size()];
        foundIds.copyInto(foundElements);
        return foundElements;
    }
}
