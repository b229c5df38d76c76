/*
 * Keeps one process-wide keyed pool of sessions, built on the commons-pool GenericKeyedObjectPool,
 * with limits and eviction timing read from system properties that fall back to built-in defaults.
 * The pool's factory can hand out a String placeholder, and borrowObject turns that placeholder
 * into a real session through the shared SessionFactory. If building the session fails,
 * borrowObject gives the slot back before rethrowing. Observers registered through the static
 * methods attach to that same factory.
 */
package com.valtarex.protocols.asmp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class AnonymousAsmpConnectionPool extends GenericKeyedObjectPool
{
   /**
    * Each limit is parsed once, at class load, from a system property whose key is built by
    * decode, falling back to the literal default. A value that does not parse as a number throws
    * during class initialisation. By default at most 4 objects may be checked out per key.
    */
   private static final int maxActive = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(4)));
   private static final int maxIdle = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(1)));
   /**
    * commons-pool treats a negative maxTotal as no limit, so -1 leaves the total across all keys
    * uncapped.
    */
   private static final int maxTotal = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(-1)));
   /**
    * Because the block-when-exhausted action is set below, a borrow waits at most 100 ms for a
    * free slot before failing.
    */
   private static final long maxWaitMillis = Long.parseLong(System.getProperty(decode(prepareChars("")),Long.toString(100)));
   private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(decode(prepareChars("")),Long.toString(10000)));
   private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(decode(prepareChars("")),Long.toString(600000)));
   private static final int initialRetries = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(0)));
   private static final int retryDelay = Integer.parseInt(System.getProperty(decode(prepareChars("")),Integer.toString(500)));

   /**
    * Must stay above instance, because static initialisers run in text order. This null is
    * assigned first and the constructor's assignment then sticks; swapping the two lines would
    * reset the factory to null.
    */
   private static SessionFactory sessionFactory = null;
   
   private static AnonymousAsmpConnectionPool instance = new AnonymousAsmpConnectionPool();

   private AnonymousAsmpConnectionPool()
   {
      super();
      sessionFactory = new SessionFactory(null);
      setFactory(sessionFactory);
      setMaxActive(maxActive);
      setMaxIdle(maxIdle);
      setMaxTotal(maxTotal);
      setMaxWait(maxWaitMillis);
      setTestOnBorrow(true);
      setTestOnReturn(true);
      setTestWhileIdle(true);
      setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
      setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
      setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
   }

   public static AnonymousAsmpConnectionPool getInstance()
   {
      return instance;
   }

   @Override
   public Object borrowObject(Object key) throws java.net.UnknownHostException, java.io.IOException, Exception
   {
      // A String from the pool is a placeholder that still needs a session built for it; anything
      // else is returned unchanged.
      Object maSession = super.borrowObject(key);
      if (maSession instanceof String)
      {
         try
         {
            maSession = sessionFactory.createSession((String)maSession);
         }
         catch(UnknownHostException ex)
         {
            // Each catch does the same thing: it hands the slot taken by super.borrowObject back
            // under the same key with null in place of a session, then rethrows the original
            // exception.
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
   
   static int getInitialRetries()
   {
      return initialRetries;
   }
   
   static int getRetryDelay()
   {
      return retryDelay;
   }
   
   /**
    * A one-character input has that character XORed with 0x61; longer strings come back as their
    * plain character array.
    */
   private static char[] prepareChars(final String str)
   {
      final char[] chars = str.toCharArray();
      if(chars.length < 2)
      {
         chars[0] = (char)(chars[0] ^ 0x61);
      }
      return chars;
   }

   /**
    * XORs each character in place with one of five key characters chosen by its index mod 5, so
    * index 7 uses the third key, '2'. It returns the interned string, and running the same pass
    * again restores the input.
    */
   private static String decode(final char[] encodedChars)
   {
      for (int i = 0, n = encodedChars.length; i < n; i++)
      {
         switch (i % 5)
         {
            case 0:
               encodedChars[i] = (char)(encodedChars[i] ^ 'b');
               break;
            case 1:
               encodedChars[i] = (char)(encodedChars[i] ^ 'Q');
               break;
            case 2:
               encodedChars[i] = (char)(encodedChars[i] ^ '2');
               break;
            case 3:
               encodedChars[i] = (char)(encodedChars[i] ^ '[');
               break;
            default:
               encodedChars[i] = (char)(encodedChars[i] ^ 'a');
         }
      }
      return new String(encodedChars).intern();
   }
   
}
