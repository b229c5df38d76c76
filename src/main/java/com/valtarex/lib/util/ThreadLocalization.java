package com.valtarex.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

// This class stores the information for thread-specific locales and resource bundles.
public class ThreadLocalization {

	private static final ThreadLocal current = new ThreadLocal();

	private Locale[] locales = null;

	private TimeZone timeZone = null;

	/** Sets the primary locale to be used for localization within this thread.
	 * @param locale
	 *            The locale, or "null" to use the default locale. */

	public static void setLocale(Locale locale) {

		if (locale == null) {

			setLocales(null);

		} else {

			setLocales(new Locale[]{locale});

		}

	}

	/** Sets the locales to be used for localization within this thread.
	 * @param locales
	 *            An array of Locales in order of precedence. If the value for this parameter is
	 *             "null", the default locale will be used. */

	public static void setLocales(Locale[] locales) {

		ThreadLocalization tl = (ThreadLocalization) current.get();

		if (tl == null) {

			tl = new ThreadLocalization();

			current.set(tl);

		}

		tl.setLocalesValue(locales);

	}

	/** Sets the timezone for this thread. Defaults to the default
	 * timezone for the JVM.
	 * @param timeZone
	 *            The timezone to be used. */

	public static void setTimeZone(TimeZone timeZone) {

		ThreadLocalization tl = (ThreadLocalization) current.get();

		if (tl == null) {

			tl = new ThreadLocalization();

			current.set(tl);

		}

		tl.setTimeZoneValue(timeZone);

	}

	/** Gets the primary locale for this thread.
	 * @return The locale. */

	public static Locale getLocale() {

		ThreadLocalization tl = (ThreadLocalization) current.get();

		return tl == null ? Locale.getDefault() : tl.currentLocales()[0];

	}

	/** Gets the locales that will be used for this thread.
	 * @return The locales. */

	public static Locale[] getLocales() {

		ThreadLocalization tl = (ThreadLocalization) current.get();

		return tl == null ? new Locale[]{Locale.getDefault()} : tl.currentLocales();

	}

	/** Gets the timezone that will be used for this thread.
	 * @return The timezone. */

	public static TimeZone getTimeZone() {

		ThreadLocalization tl = (ThreadLocalization) current.get();

		return tl == null ? TimeZone.getDefault() : tl.currentTimeZone();

	}

	/**
	 * Gets a ResourceBundle using the specified base name. The current locales and the
	 * context class-loader of the current thread will be used to load the resource bundle.
	 *
	 * @param baseName
	 *            The fully qualified resource bundle name.
	 * @return The resource bundle.
	 *
	 */

	public static ResourceBundle getBundle(String baseName) {

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		return (getBundle(baseName, classLoader));

	}

	/**
	 * Gets a ResourceBundle using the specified base name. The current locales and the specified
	 * class-loader will be used to load the resource bundle.
	 *
	 * @param baseName
	 *            The fully qualified resource bundle name.
	 * @param loader
	 *            The class loader.
	 * @return The resource bundle.
	 *
	 */

	public static ResourceBundle getBundle(String baseName, ClassLoader loader) {

		return (new LocalizedResourceBundle(baseName, getLocales(),loader));

	}


	/////
	//
	// non-static members
	//
	/////

	private ThreadLocalization() {

	}

	private TimeZone currentTimeZone() {

		return timeZone != null ? timeZone : TimeZone.getDefault();

	}

	private Locale[] currentLocales() {

		return locales != null ? locales : new Locale[]{Locale.getDefault()};

	}

	private void setTimeZoneValue(TimeZone timeZone) {

		if ((timeZone == null) || timeZone.equals(TimeZone.getDefault())) {

			this.timeZone = null;

			if (locales == null) {

				current.set(null);

			}

			return;

		}

		this.timeZone = timeZone;

	}

	private void setLocalesValue(Locale[] locales) {

		if ((locales == null) || (locales.length == 0)
				|| ((locales.length == 1) && locales[0].equals(Locale.getDefault()))) {

			this.locales = null;

			if (timeZone == null) {

				current.set(null);

			}

			return;

		}

		this.locales = locales;

	}

	////
	//
	// static members
	//
	////

	private static Map bundleCache = new HashMap();
	private static final String bundleSuffix;

	static {

		bundleSuffix = ".properties";

	}

	static ResourceBundle loadBundleFor(String baseName, ClassLoader loader) {

		return loadBundle(baseName, loader);

	}

	private static ResourceBundle loadBundle(String baseName, ClassLoader loader) {

		Map cachedBundles;

		synchronized (bundleCache) {

			cachedBundles = (Map) bundleCache.get(loader);

			if (cachedBundles == null) {

				cachedBundles = new HashMap();

				bundleCache.put(loader, cachedBundles);

			}

		}

		// we want to cache whether a bundle is non-existant too so we don't
		// have to keep checking

		synchronized (cachedBundles) {

			if (cachedBundles.containsKey(baseName)) {

				return (ResourceBundle) cachedBundles.get(baseName);

			}

		}

		ResourceBundle bundle = null;

		if (bundle == null) {

			// see if a class exists for this bundle

			try {

				bundle = (ResourceBundle) loader.loadClass(baseName).newInstance();

			} catch (Exception x) {

				// ignore

			}

		}

		if (bundle == null) {

			// find out if a properties file exists for this bundle

			String resourceName = baseName.replace('.', '/') + bundleSuffix;

			InputStream specificIn = null;

			try {

				specificIn = loader.getResourceAsStream(resourceName);

				if (specificIn == null) {

					specificIn = loader.getResourceAsStream("/" + resourceName);

				}

				if (specificIn != null) {

					bundle = new PropertyResourceBundle(specificIn);

				}

			} catch (IOException x) {

				// ignore

			} finally {

				try {

					specificIn.close();

				} catch (Exception ignored) {

				}

			}

		}

		synchronized (cachedBundles) {

			cachedBundles.put(baseName, bundle);

		}

		return bundle;

	}

	static private char[] toXorChars(String s) 
	{

		char[] c= s.toCharArray();

		if(c.length==1){

			c[0]=(char) (c[0]^13 );

		}

		return  c;

	}

	private static String decodeString(char[] chars)
	{


		for(int i=0,l=chars.length;i<l;i++){

			switch(i%5){
			case 0:
				chars[i]=(char) (chars[i]^122);
				break;
			case 1:

				chars[i]=(char) (chars[i]^94);
				break;
			case 2:

				chars[i]=(char) (chars[i]^75);
				break;
			case 3:

				chars[i]=(char) (chars[i]^8);
				break;
			default:

				chars[i]=(char) (chars[i]^13);
				break;

			}
		}

		return  new String(chars).intern();

	}

}
