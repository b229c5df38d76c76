package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A credentials object encapsulates the username, password, and any
 * additional attributes necessary to login. The username and password
 * are kept apart from the other attributes. SSH2_PRIVATE_KEY and
 * SSH2_PASS_PHRASE name attributes for logins using the SSH2 protocol.
 */
public class Credentials
{
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SSH2_PRIVATE_KEY = "ssh2.privateKey";
	public static final String SSH2_PASS_PHRASE = "ssh2.passPhrase";

	/**
	 * Attributes store information needed to log in.
	 */
	private Hashtable attributes;
	// Holds the username and password.
	private UsernamePassword usernamePassword;


	/**
	 * Default Constructor
	 */
	public Credentials()
	{
		this.attributes = new Hashtable();
		this.usernamePassword = new UsernamePassword();
	}

	/**
	 * Constructor which sets the username and password.
	 */
	public Credentials(String username, String password)
	{
		this.attributes = new Hashtable();
		this.usernamePassword = new UsernamePassword();
		usernamePassword.setUsernamePassword(username, password);
	}

	/**
	 * @return a deep copy of this object
	 */
	@Override
	public Object clone()
	{
		Credentials copy = new Credentials(new String(getUsername()), new String(getPassword()));
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements())
		{
			String key = (String)(keys.nextElement());
			Object o = attributes.get(key);
			if (o != null && o instanceof String)
			{
				copy.setAttribute(key, new String((String)o));
			}
			else
			{
				copy.setAttribute(key, o);
			}
		}
		return copy;
	}

	/**
	 * Sets an attribute
	 */
	public void setAttribute(String key, Object value)
	{
		if (key.equals(s_table[0]))
		{
			usernamePassword.setUsername(value.toString());
		}
		else if (key.equals(s_table[1]))
		{
			usernamePassword.setPassword(value.toString());
		}
		else
		{
			// Any other key is stored in the Hashtable
			attributes.put(key, value);
		}
	}

	/**
	 * Gets an attribute
	 */
	public Object getAttribute(String key)
	{
		if (key.equals(s_table[2]))
		{
			return getUsername();
		}
		else if(key.equals(s_table[3]))
		{
			return getPassword();
		}
		return attributes.get(key);
	}

	public String getAttributeAsString(String key)
	{
		Object o = getAttribute(key);
		if (o == null)
		{
			return null;
		}
		return o.toString();
	}

	public String getAttributeAsString(String key, String defaultValue)
	{
		String s = getAttributeAsString(key);
		return s != null ? s : defaultValue;
	}

	/**
	 * @param up UsernamePassword. The username and password will
	 *        be used in the credentials.
	 * 		  <b>Never</b> set to null.
	 */
	public void setCredentials(UsernamePassword up)
	{
		this.usernamePassword = up;
	}

	/**
	 * @return The UsernamePassword object used in this credentials.
	 */
	public UsernamePassword getUsernamePassword()
	{
		return usernamePassword;
	}

	/**
	 * @return the username.
	 */
	public String getUsername()
	{
		return usernamePassword.getUsername();
	}

	/**
	 * @return The password.
	 */
	public String getPassword()
	{
		return usernamePassword.getPassword();
	}

	/**
	 * Set the username and password in this Credentials object. This is a
	 * convenience method to set the UsernamePassword in the Credentials object.
	 * @param username The username.
	 * @param password The password.
	 */
	public void setUsernamePassword(String username, String password)
	{
		usernamePassword.setUsernamePassword(username,password);
	}

	/**
	 * Clear all fields in the Credentials object. The username, password
	 * and all attributes will be cleared.
	 */
	public void clearCredentials()
	{
		// clear the username / password
		usernamePassword.setUsernamePassword("","");
		// and clear all of the attributes
		attributes.clear();
	}

	private final static String[] s_table = { "username", "password", "username", "password" };

	// Decoding of the obfuscated string constants
	private static char[] xorChars(String str)
	{
		char[] a = str.toCharArray();
		if (a.length == 1) {
			a[0] ^= (char) 93;
		}
		return a;
	}

	private static String xorString(char[] a)
	{
		char[] key = { (char) 31, (char) 1, (char) 106, (char) 11, (char) 93};
		for (int i = 0, len = a.length; i < len; i++) {
			a[i] ^= key[i % 5];
		}
		return new String(a).intern();
	}
}
