/*
 * Abstract base class that gives each instance its own private raw HashMap, created when the
 * instance is constructed.
 */
package de.galvedex.cache;

import java.util.HashMap;

public abstract class AbstractMapHolder {
    private final HashMap map = new HashMap();

    protected AbstractMapHolder() {

    }

}
