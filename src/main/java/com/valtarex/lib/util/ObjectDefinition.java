/*
 * Binds an object to the identifier, type and priority it is registered under. All four are set
 * once in the constructor and have no setters.
 */
package com.valtarex.lib.util;

/**
 * An object registered with the ObjectManager, with its identifier, type and priority.
 */
public class ObjectDefinition {
    private String identifier;
    private int type;
    private int priority;
    /**
     * Any object, null included, is stored as given.
     */
    private Object object;

    public ObjectDefinition(String identifier, int type, int priority, Object object) {
        this.identifier = identifier;
        this.type = type;
        this.priority = priority;
        this.object = object;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public int getType() {
        return this.type;
    }

    public Object getObject() {
        return this.object;
    }
}
