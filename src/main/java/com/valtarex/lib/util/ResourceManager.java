/*
 * Caches one manager per base name and locale pair and serves string lookups from the
 * ResourceBundle chosen at construction. The constructor puts in a default variant when the locale
 * has none, then tries the full locale, the language alone, and finally English, keeping the first
 * bundle whose locale matches exactly and logging which stage won. loadBundle returns a
 * FallbackResourceBundle instead of throwing when a bundle is missing. getString returns a
 * marked-up key for a missing key. main is a command-line tool that prints the chosen bundle and
 * looks up keys.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManager
{
    /**
     * Keyed by a two-element list of base name and locale as the caller passed them, before
     * variant substitution; list equality compares elements, so equal pairs share one manager, and
     * entries are never removed.
     */
    private static HashMap managers = new HashMap();
    /**
     * Read only in the constructor, so setDefaultVariant affects only managers created after the
     * call, not cached ones.
     */
    private static String defaultVariant = decodeString(toXorChars(""));
    /**
     * Log keys and message parts read by fixed index from the constructor, getString, main and
     * printUsageAndExit.
     */
    private static final String[] strings = 
    	{     
	         "Keys:", // 0
	         "Bundle locale:  ", // 1
	         " = ", // 2
	         "Default locale: ", // 3
	         "Bundle:         ", // 4
	         " BASENAME [KEY...]", // 5
	         "usage: java ", // 6
	         "!", // 7
	         decodeString(toXorChars("")),
	         "!", // 9
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars("")),
	         decodeString(toXorChars(""))
		};
    
    public static ResourceManager getManager(String baseName)
    {
        // Uses the default locale in effect at call time.
        return getManager(baseName, Locale.getDefault());
    }

    public static ResourceManager getManager(String baseName, Locale locale)
    {
        List key = Arrays.asList(baseName, locale);
        ResourceManager manager = (ResourceManager) managers.get(key);

        if (manager == null)
        {
            manager = new ResourceManager(baseName, locale);

            managers.put(key, manager);
        }

        return manager;
    }

    private String baseName;
    private ResourceBundle bundle;

    private ResourceManager(String baseName, Locale locale)
    {
        this.baseName = baseName;

        // Example: language "de", country "CH" and an empty variant become de/CH/defaultVariant
        // before any lookup.
        if ("".equals(locale.getVariant()))
        {
            locale = new Locale(locale.getLanguage(), locale.getCountry(), defaultVariant);
        }

        String logKey;
        String logPrefix;
        String logInfix;

        try
        {
            bundle = loadBundle(baseName, locale);
            
            // ResourceBundle.getBundle can return a parent or default-locale bundle instead of
            // failing, so the exact locale comparison decides whether the full locale really
            // matched.
            if (!(bundle instanceof FallbackResourceBundle)
                && bundle.getLocale().equals(locale))
            {
                logKey = strings[17];
                logPrefix = strings[15];
                logInfix = strings[11];
            }
            else
            {
                // Second attempt keeps the variant but drops the country.
                Locale lang_only = new Locale(locale.getLanguage(), "", locale.getVariant());

                bundle = loadBundle(baseName, lang_only);

                if (!(bundle instanceof FallbackResourceBundle)
                    && bundle.getLocale().equals(lang_only))
                {
                    logKey = strings[20];
                    logPrefix = strings[19];
                    logInfix = strings[18];
                }
                else
                {
                    // Last attempt, English with the same variant; whatever bundle comes back is
                    // accepted.
                    bundle = loadBundle(baseName, new Locale(Locale.ENGLISH.getLanguage(), "", locale
                        .getVariant()));
                    logKey = strings[14];
                    logPrefix = strings[21];
                    logInfix = strings[10];
                }
            }
        }
        catch (Throwable x)
        {
            // The failure is logged and rethrown unchanged, so getManager exits before caching
            // anything.
            Trace.logInfo(strings[12],
                strings[16] + baseName + strings[13] + bundle.getLocale());
            throw x;
        }

        Trace.logInfo(logKey,
            logPrefix + baseName + logInfix + bundle.getLocale());
    }

    public static void setDefaultVariant(String variant)
    {
        defaultVariant = variant;
    }

    /**
     * Turns a missing bundle into a FallbackResourceBundle so the lookup chain can go on to the
     * next stage.
     */
    private ResourceBundle loadBundle(String baseName, Locale locale)
    {
        try
        {
            return ResourceBundle.getBundle(baseName, locale);
        }
        catch (MissingResourceException x)
        {
            return new FallbackResourceBundle(this, baseName, locale);
        }
    }

    /**
     * A missing key is logged and returned between strings[7] and strings[9], so key "title" gives
     * "!title!" and callers see visible text instead of an exception.
     */
    public String getString(String key)
    {
        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException x)
        {
            Trace.logError(strings[8], baseName + "" + key + "", x); 

            return strings[7] + key + strings[9];
        }
    }

    /**
     * Exits with status 1 when no base name is given; otherwise prints the bundle name, default
     * locale and chosen bundle locale, then each later argument with its looked-up value, and
     * exits with status 0.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            printUsageAndExit();
        }
        String baseName = args[0];

        ResourceManager manager = getManager(baseName);

        System.out.println("\n");

        System.out.println(strings[4] + baseName + "");

        System.out.println(strings[3] + Locale.getDefault());

        System.out.println(strings[1] + manager.bundle.getLocale());

        System.out.println(strings[0]);

        for (int i = 1; i < args.length; i++)
        {
            System.out.println(args[i] +  strings[2]+ manager.getString(args[i]) + "" );
			
        }

        System.out.println("\n");

        System.exit(0);
    }

    private static void printUsageAndExit()
    {
        System.out.println(strings[6]
            + ResourceManager.class.getName() + strings[5]);
		
        System.exit(1);
    }

	/**
	 * Changes the array only for a one-character input; other lengths come back unchanged.
	 */
	static private char[] toXorChars(String s) 
	{

		char[] c= s.toCharArray();

		if(c.length==1){

			c[0]=(char) (c[0]^15 );

		}

		return  c;

	}

	/**
	 * XORs each character in place with one of five fixed values chosen by position modulo 5,
	 * modifying the passed array, and returns the interned result.
	 */
	private static String decodeString(char[] chars)
	{


		for(int i=0,l=chars.length;i<l;i++){

			switch(i%5){
			case 0:
				chars[i]=(char) (chars[i]^96);
				break;
			case 1:

				chars[i]=(char) (chars[i]^40);
				break;
			case 2:

				chars[i]=(char) (chars[i]^89);
				break;
			case 3:

				chars[i]=(char) (chars[i]^108);
				break;
			default:

				chars[i]=(char) (chars[i]^15);
				break;

			}
		}

		return  new String(chars).intern();

	}

}
