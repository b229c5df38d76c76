package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * A resource bundle that looks a key up in the bundles of a list of locales,
 * in order of precedence: for each locale the language, country and variant
 * bundle, then the language and country one, then the language one; last the
 * base bundle.
 */
class LocalizedResourceBundle extends ResourceBundle
{
	private final Vector<ResourceBundle> bundles = new Vector<ResourceBundle>();

	LocalizedResourceBundle(String baseName, Locale[] locales, ClassLoader loader)
	{
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < locales.length; i++)
		{
			Locale l = locales[i];
			if (l.getVariant().length() > 0)
				names.add(baseName + "_" + l.getLanguage() + "_" + l.getCountry() + "_" + l.getVariant());
			if (l.getCountry().length() > 0)
				names.add(baseName + "_" + l.getLanguage() + "_" + l.getCountry());
			if (l.getLanguage().length() > 0)
				names.add(baseName + "_" + l.getLanguage());
		}
		names.add(baseName);
		for (String name : names)
		{
			ResourceBundle bundle = ThreadLocalization.loadBundleFor(name, loader);
			if (bundle != null)
				bundles.add(bundle);
		}
	}

	protected Object handleGetObject(String key)
	{
		for (ResourceBundle bundle : bundles)
		{
			if (bundle.containsKey(key))
				return bundle.getObject(key);
		}
		return null;
	}

	public Enumeration<String> getKeys()
	{
		Set<String> keys = new LinkedHashSet<String>();
		for (ResourceBundle bundle : bundles)
			keys.addAll(bundle.keySet());
		return new Vector<String>(keys).elements();
	}
}
