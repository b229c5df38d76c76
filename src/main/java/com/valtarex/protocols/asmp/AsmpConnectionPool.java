/*
 * Holds the process-wide keyed pool of ASMP sessions, with per-key and overall limits, wait time
 * and eviction timing read once from system properties. Those settings are written to the trace
 * log when the single instance is built. The pool's factory can hand back an AsmpKey placeholder,
 * which borrowObject turns into a live session through the shared AsmpSessionFactory, giving the
 * slot back if that fails. Two static maps record which AsmpKey each ThreadAsmpSession belongs to
 * and which of those sessions have been marked closed. clearByAddress fills the second map from
 * the first under the first map's lock, and package-level accessors hand both maps to other
 * classes.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class AsmpConnectionPool extends GenericKeyedObjectPool
{
   /**
    * Twelve labels and message prefixes, used only by the constructor's six trace calls, which
    * between them use each index exactly once.
    */
   private static final String[] encodedStrings = new String[]
   {
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
   };

   private static final int maxActive = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(4)));
   private static final int maxIdle = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(1)));
   /**
    * Unlike the anonymous pool, this one caps all keys together at 50 by default, and waits up to
    * 5000 ms when a key is exhausted.
    */
   private static final int maxTotal = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(50)));
   private static final long maxWaitMillis = Long.parseLong(System.getProperty(decode(prepareChars("")),Long.toString(5000)));
   private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(decode(prepareChars("")),Long.toString(5000)));
   private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(decode(prepareChars("")),Long.toString(60000)));
   private static final int initialRetries = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(0)));
   private static final int retryDelay = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(500)));
   
   /**
    * These fields must stay above instance, because initialisers run in text order. That way the
    * maps exist and this null is assigned before the constructor stores the factory; moving
    * instance first would reset sessionFactory to null afterwards.
    */
   private static AsmpSessionFactory sessionFactory = null;
   private static HashMap sessionsByKey = new HashMap();
   private static HashMap closedKeys = new HashMap();
   private static AsmpConnectionPool instance = new AsmpConnectionPool();

   private AsmpConnectionPool()
   {
      super();
      sessionFactory = new AsmpSessionFactory(null);
      setFactory(sessionFactory);
      setMaxActive(maxActive);
      setMaxIdle(maxIdle);
      setMaxTotal(maxTotal);
      setMaxWait(maxWaitMillis);
      // Each call logs a label together with a prefix joined to the effective setting, so values
      // overridden by properties show up in the trace.
      Trace.logInfo(encodedStrings[3], (encodedStrings[4] + maxActive));
      Trace.logInfo(encodedStrings[11], (encodedStrings[10] + maxIdle));
      Trace.logInfo(encodedStrings[7], (encodedStrings[5] + maxTotal));
      Trace.logInfo(encodedStrings[9], (encodedStrings[8] + maxWaitMillis));
      Trace.logInfo(encodedStrings[0], (encodedStrings[2] + timeBetweenEvictionRunsMillis));
      Trace.logInfo(encodedStrings[1], (encodedStrings[6] + minEvictableIdleTimeMillis));
      // The factory validates objects when they are borrowed and returned, and the idle evictor
      // validates them too. The evictor wakes every timeBetweenEvictionRunsMillis and may drop
      // objects that have been idle at least minEvictableIdleTimeMillis.
      setTestOnBorrow(true);
      setTestOnReturn(true);
      setTestWhileIdle(true);
      setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
      setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
      setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
   }

   public static AsmpConnectionPool getInstance()
   {
      return instance;
   }

   @Override
   public Object borrowObject(Object key) throws java.net.UnknownHostException, java.io.IOException, Exception
   {
      // An AsmpKey from the pool is a placeholder that still needs a session opened for it;
      // anything else is returned unchanged.
      Object maSession = super.borrowObject(key);
      if (maSession instanceof AsmpKey)
      {
         try
         {
            maSession = sessionFactory.createSession((AsmpKey)maSession);
         }
         catch(UnknownHostException ex)
         {
            // Each catch hands the slot taken by super.borrowObject back under the same key, with
            // null in place of a session, then rethrows the same exception.
            this.returnObject(key, null);
            throw ex;
         }
         catch(IOException ex)
         {
            this.returnObject(key, null);
            throw ex;
         }
         catch(RuntimeException ex)
         {
            this.returnObject(key, null);
            throw ex;
         }
         catch(Error ex)
         {
            this.returnObject(key, null);
            throw ex;
         }
      }
      return maSession;
   }
   
   public static void addObserver(Observer o)
   {
      sessionFactory.addObserver(o);
   }
  
   public static void deleteObserver(Observer o)
   {
      sessionFactory.deleteObserver(o);
   }

   public static void clearByAddress(String address)
   {
      // Locks sessionsByKey so the scan sees a stable map; closedKeys is written under this same
      // lock, not under a lock of its own.
      synchronized(sessionsByKey)
      {
         Set keys = sessionsByKey.entrySet();
         Iterator i = keys.iterator();
         while (i.hasNext())
         {
            Map.Entry entry = (Map.Entry)i.next();
            // Entries map each ThreadAsmpSession to the AsmpKey it was opened for. Only sessions
            // whose key's address equals the argument are recorded, so a null argument matches
            // nothing.
            ThreadAsmpSession session = (ThreadAsmpSession)entry.getKey();
            AsmpKey key = (AsmpKey)entry.getValue();
            if (key.getAddress().equals(address))
            {
               // Matches are copied into closedKeys with the same session-to-key pairing and stay
               // in sessionsByKey. Marking a session twice just overwrites its entry.
               closedKeys.put(session, key);
            }
         }
      }
   }
   
   static int getInitialRetries()
   {
      return initialRetries;
   }
   
   static int getRetryDelay()
   {
      return retryDelay;
   }
   
   /**
    * Returns the shared map itself rather than a copy, so package classes see and change the same
    * entries used here.
    */
   static HashMap getSessionsByKey()
   {
      return sessionsByKey;
   }
   
   /**
    * Like getSessionsByKey, hands out the live map, so entries added by clearByAddress are visible
    * to the caller immediately.
    */
   static HashMap getClosedKeys()
   {
      return closedKeys;
   }

   private static char[] prepareChars(final String str)
   {
      final char[] chars = str.toCharArray();
      if(chars.length < 2)
      {
         chars[0] = (char)(chars[0] ^ 0x21);
      }
      return chars;
   }

   private static String decode(final char[] encodedChars)
   {
      for (int i = 0, n = encodedChars.length; i < n; i++)
      {
         switch (i % 5)
         {
            case 0:
               encodedChars[i] = (char)(encodedChars[i] ^ '<');
               break;
            case 1:
               encodedChars[i] = (char)(encodedChars[i] ^ '\177');
               break;
            case 2:
               encodedChars[i] = (char)(encodedChars[i] ^ '\017');
               break;
            case 3:
               encodedChars[i] = (char)(encodedChars[i] ^ '{');
               break;
            default:
               encodedChars[i] = (char)(encodedChars[i] ^ '!');
         }
      }
      return new String(encodedChars).intern();
   }
}
