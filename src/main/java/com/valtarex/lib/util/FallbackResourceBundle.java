package com.valtarex.lib.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The bundle a ResourceManager uses when no bundle of its base name is found:
 * it holds no keys, so each lookup gives the manager's missing-key text.
 */
class FallbackResourceBundle extends ResourceBundle
{
    private final Locale locale;

    FallbackResourceBundle(ResourceManager manager, String baseName, Locale locale)
    {
        this.locale = locale;
    }

    public Locale getLocale()
    {
        return locale;
    }

    protected Object handleGetObject(String key)
    {
        return null;
    }

    public Enumeration<String> getKeys()
    {
        return Collections.emptyEnumeration();
    }
}
