package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Pools connections to sources via the ADSAP2 protocol. The pool is keyed by
 * {@link Adsap2Key} objects and is accessed through a single shared instance.
 */
public class Adsap2ConnectionPool extends GenericKeyedObjectPool
{
	// set system properties for config
	// maximum number of connections per source
	private static final int maxActive = Integer.parseInt(System.getProperty("valtarex.adsap2.pool.maxActive",
			Integer.toString(4)));
	// maximum number of idle connections per source
	private static final int maxIdle = Integer.parseInt(System.getProperty("valtarex.adsap2.pool.maxIdle",
			Integer.toString(1)));
	// maximum number of connections over all sources
	private static final int maxTotal = Integer.parseInt(System.getProperty("valtarex.adsap2.pool.maxTotal",
			Integer.toString(-1)));
	// maximum number of millis to wait for a connection
	private static final long maxWaitMillis = Long.parseLong(System.getProperty("valtarex.adsap2.pool.maxWait",
			Long.toString(100)));
	// time between housekeeping runs
	private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System
			.getProperty("valtarex.adsap2.pool.timeBetweenEvictionRuns", Long.toString(10000)));
	// maximum time a connection can be idle without eviction
	private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(
			"valtarex.adsap2.pool.minEvictableIdleTime", Long.toString(600000)));
	// minimum number of idle connections per source
	private static final int minIdle = Integer.parseInt(System.getProperty("valtarex.adsap2.pool.minIdle",
			Integer.toString(0)));
	// number of connections to test for eviction
	private static final int evictionTestCount = Integer.parseInt(System.getProperty("valtarex.adsap2.pool.evictionTestCount",
			Integer.toString(500)));

	// factory that creates the pooled sessions
	private static Adsap2SessionFactory sessionFactory = null;
	// clients connected to the pool, mapped to their keys
	private static HashMap keysByClient = new HashMap();
	// clients whose source has been cleared, mapped to their keys
	private static HashMap clearedClients = new HashMap();
	// singleton instance of this pool
	private static Adsap2ConnectionPool instance = new Adsap2ConnectionPool();

	private Adsap2ConnectionPool()
	{
		// create a factory for connection management
		sessionFactory = new Adsap2SessionFactory(null);
		setFactory(sessionFactory);
		// configure the pool based on our system config properties
		setMaxActive(maxActive);
		setMaxIdle(maxIdle);
		setMaxTotal(maxTotal);
		setMaxWait(maxWaitMillis);
		setTestOnBorrow(true);
		setTestOnReturn(true);
		setTestWhileIdle(true);
		setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
		setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
		setMinIdle(minIdle);
		setNumTestsPerEvictionRun(evictionTestCount);
		// if we run out of clients wait for one up to the maximum wait time
		setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
	}

	public static Adsap2ConnectionPool getInstance()
	{
		return instance;
	}

	/**
	 * Borrows an object for the specified key. If the pool hands back an
	 * {@link Adsap2Key}, a session is created for it by the factory. If that
	 * fails, the slot is returned to the pool and the error is rethrown.
	 * 
	 * @param key
	 *            Key to retrieve an object from the specified pool
	 * @return a client connection
	 * @exception UnknownHostException
	 *                if the host cannot be found
	 * @exception IOException
	 *                if there is no route to host
	 * @exception ExceptionRequestFailed
	 *                if ADSAP2 session fails to establish
	 * @exception Exception
	 *                if the object cannot be created
	 */
	@Override
	public Object borrowObject(Object key) throws UnknownHostException, IOException,
			ExceptionRequestFailed, Exception
	{
		Object obj = super.borrowObject(key);
		if (obj instanceof Adsap2Key)
		{
			try
			{
				// return a connection given the specified key
				return sessionFactory.createSession((Adsap2Key) obj);
			}
			catch (Exception ex)
			{
				returnObject(key, null);
				throw ex;
			}
			catch (Error e)
			{
				returnObject(key, null);
				throw e;
			}
		}
		return obj;
	}

	public static void addObserver(Observer o)
	{
		sessionFactory.addObserver(o);
	}

	public static void deleteObserver(Observer o)
	{
		sessionFactory.deleteObserver(o);
	}

	/**
	 * Marks every client connected to the specified source as cleared.
	 * 
	 * @param addressString
	 *            host name or IP address of the source to clear
	 */
	public static void clearByAddress(String addressString)
	{
		boolean skipLoopFlag = Adsap2Message.skipLoopFlag;
		synchronized (keysByClient)
		{
			Iterator iterator = keysByClient.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry e = (Map.Entry) iterator.next();
				Adsap2Client client = (Adsap2Client) e.getKey();
				Adsap2Key key = (Adsap2Key) e.getValue();
				if (key.getAddress().equals(addressString))
				{
					clearedClients.put(client, key);
				}
				if (skipLoopFlag)
				{
					break;
				}
			}
		}
	}

	static HashMap getKeyByClient()
	{
		return keysByClient;
	}

	static HashMap getClearedClients()
	{
		return clearedClients;
	}

    private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1)
    chars[0] ^= 67;
    return chars;
    }

    private static String decodeString(char[] chars) {
    int l = chars.length;
    char[] cs = chars;
    for(int i = 0; i < l; i++) {
    switch(i % 5) {
    case 0 :
    cs[i] = (char) (cs[i] ^ 40);
    break;
    case 1 :
    cs[i] = (char) (cs[i] ^ 112);
    break;
    case 2 :
    cs[i] = (char) (cs[i] ^ 15);
    break;
    case 3 :
    cs[i] = (char) (cs[i] ^ 39);
    break;
    default :
    cs[i] = (char) (cs[i] ^ 67);
    break;
    }
    }
    return new String(cs).intern();
    }
}
