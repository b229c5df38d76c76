package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * Factory class for creating and validating new ASMP session objects, used to
 * maintain pools of ASMP sessions created with the Commons API Pools.
 * 
 */
class SessionFactory extends Observable implements KeyedPoolableObjectFactory
{
	static private final String[] encodedStrings = {
			decode(prep("")), decode(prep("")), decode(prep("")), decode(prep("")),
			decode(prep("")),
			decode(prep("")),
			decode(prep("")), decode(prep("")),
			decode(prep("")), decode(prep("")), decode(prep(""))};

	/**
	 * This class cannot be constructed outside of the package.
	 */
	private SessionFactory()
	{
	}

	/**
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#makeObject(java.lang.Object)
	 */
	public Object makeObject(Object key)
	{
		return key;
	}

	/**
	 * Creates and starts new ASMP session, returning that session object.
	 * 
	 * @param hostname Hostname
	 * @return ASMP session for given key (hostname).
	 * @throws UnknownHostException if DNS lookup fails on hostname
	 * @throws IOException if the session cannot be started
	 */
	public ThreadAsmpSession createSession( String hostname ) throws UnknownHostException, IOException
	{
		ThreadAsmpSession session = null;
		Trace.logInfo(encodedStrings[2], encodedStrings[3] + hostname + "");
		InetAddress address = InetAddress.getByName(hostname);
		session = new ThreadAsmpSession(address, false, 30000,
				AnonymousAsmpConnectionPool.getSessionConfig(), AnonymousAsmpConnectionPool.getSessionObserver());
		try
		{
			if ( !session.startSession() )
			{
				throw new IOException(encodedStrings[4]);
			}
		}
		catch ( IOException ioe )
		{
			closeSession(session);
			throw ioe;
		}
		return session;
	}

	/**
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#destroyObject(java.lang.Object, java.lang.Object)
	 */
	public void destroyObject(Object key, Object pooledObject)
	{
		if ( !(pooledObject instanceof String) && (null != pooledObject) )
		{
			ThreadAsmpSession session = (ThreadAsmpSession)pooledObject;
			Trace.logInfo(encodedStrings[5], encodedStrings[6] + (String)key + "");
			closeSession(session);
		}
	}

	/**
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#validateObject(java.lang.Object,
	 *      java.lang.Object)
	 */
	public boolean validateObject(Object key, Object pooledObject)
	{
		if ( !(pooledObject instanceof String) && (null != pooledObject) )
		{
			ThreadAsmpSession session = (ThreadAsmpSession)pooledObject;
			if ( null != session && null != key )
			{
				if ( (session.getSessionStatus() != 2 ) )
				{
					Trace.logInfo(encodedStrings[7], encodedStrings[8]
							+ session.getTargetAddress().getHostAddress() + "");
					this.notifyObservers(session);
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				Trace.logInfo(encodedStrings[10], encodedStrings[9]);
				return false;
			}
		}
		else
		{
			return (null != pooledObject);
		}
	}

	/**
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#activateObject(java.lang.Object,
	 *      java.lang.Object)
	 */
	public void activateObject(Object key, Object pooledObject)
	{
	}

	/**
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#passivateObject(java.lang.Object,
	 *      java.lang.Object)
	 */
	public void passivateObject(Object key, Object pooledObject)
	{
		if ( !(pooledObject instanceof String) && (null != pooledObject) )
		{
			ThreadAsmpSession session = (ThreadAsmpSession)pooledObject;
			session.setUsername(null);
		}
	}

	/**
	 * @see java.util.Observable#notifyObservers(java.lang.Object)
	 */
	@Override
	public void notifyObservers(Object arg0)
	{
		this.setChanged();
		super.notifyObservers(arg0);

	}

	/**
	 * Logs out given ASMP session and kills associated thread.
	 * 
	 * @param session session to close
	 */
	private static void closeSession(ThreadAsmpSession session)
	{
		if ( null == session )
			return;
		try
		{
			session.logout();
		}
		catch ( ExceptionRequestFailed e )
		{
			//Log the failed logout
			Trace.logInfo(encodedStrings[1], encodedStrings[0]);
		}
		finally
		{
			session.stopThread();
		}
	}

	SessionFactory(AccessMarker marker)
	{
		this();
	}

	private static char[] prep(String s)
	{
		char[] c = s.toCharArray();
		if (c.length < 2)
		{
			c[0] ^= 98;
		}
		return c;
	}

	private static String decode(char[] c)
	{
		for (int i = 0, l = c.length; i < l; ++i)
			c[i] ^= (i % 5 == 3) ? 74 :
					(i % 5 == 2) ? 101 : (i % 5 == 1) ? 117 : (i % 5 == 0) ? 55 : 98;
		return new String(c).intern();
	}

}
