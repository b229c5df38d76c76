/*
 * Holds a username and a password that can be set together or one at a time; both start as empty
 * strings.
 */
package com.valtarex.lib.util;

/**
 * Holds a username and a password; both start empty.
 */
public class UsernamePassword
{
	private String username = "";
	private String password = "";

	public void setUsernamePassword(String username, String password)
	{
		// Null is stored as given, so after a null is set the matching getter returns null.
		this.username = username;
		this.password = password;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
