package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A blocking queue
 */
public class BlockingQueue
{
	protected Vector m_vQueue = new Vector();
	
	/**
	 * Remove a object from the front of the queue. If no objects are in the queue
	 * then the current thread will block until an object is returned.
	 * @return A queued object
	 */
    public Object remove() throws InterruptedException
    {
        synchronized (m_vQueue)
        {
            while (m_vQueue.isEmpty())
            	m_vQueue.wait();

            Object pObj = m_vQueue.firstElement();
            m_vQueue.removeElement(pObj);
            return pObj;
        }
    }

    /**
	 * Remove a object from the front of the queue. If no objects are in the queue
	 * then the current thread will block up to the specified wait time before throwing an exception.
     * @param wait The amount of time to wait before timing out.
	 * @return A queued object
	 */
    public Object remove(long wait) throws ExceptionNoValue, ExceptionInvalidArgument
    {
    	if (wait == 0)
    	{
    		Trace.logError(s_table[3], s_table[4]);
    		throw new ExceptionInvalidArgument(s_table[1]);
    	}
    	
        boolean bThrowException = false;

        try
        {
        	synchronized(m_vQueue)
        	{
        		//only wait if queue is empty
        		if(m_vQueue.isEmpty())
        		{
        			m_vQueue.wait(wait);

		        	//if after the wait the queue is still empty then throw exception
        			if (m_vQueue.isEmpty())
        				bThrowException = true;
        		}
        	}
            
        	if (bThrowException)
        		throw new ExceptionNoValue();
        	
        	synchronized(m_vQueue)
        	{
        		//get the first element and remove and return it.
	            Object pObj = m_vQueue.firstElement();
	            m_vQueue.removeElement(pObj);
	            return pObj;
        	}
        }
        catch (InterruptedException e)
        {
        	Trace.logError(s_table[5], s_table[0] + e);
        	throw new ExceptionNoValue();
        }
        catch (NoSuchElementException e)
        {
        	Trace.logError(s_table[6], s_table[2] + e);
        	throw new ExceptionNoValue();
        }
    }
    
    /**
	 * Add a object to the back of the queue.
     * @param obj The object to add.
	 */
    public void add(Object obj)
    {
        synchronized (m_vQueue)
        {
        	m_vQueue.addElement(obj);
        	m_vQueue.notify();
        }
    }

	/**
	 * Get the status of the queue. The queue is considered empty if no
	 * objects are in the queue.
	 * @return <b>true</b> if the queue is empty (no items), otherwise <b>false</b>.
	 */
	public boolean isEmpty()
	{
        return m_vQueue.isEmpty();
	}
	
	/**
	 * Get the number of objects currently in the queue.
	 * @return The number of objects in the queue.
	 */
	public int size()
	{
        return m_vQueue.size();
	}
	
	/**
     * Deletes the element at the specified index.
     */
    public void removeElementAt(int index)
    {
        synchronized (m_vQueue)
        {
            m_vQueue.removeElementAt(index);
        }
    }

    /**
     * Returns the object at the specified index.
     * @param index An index into this vector.
     */
    public Object elementAt(int index)
    {
        Object obj = null;
        synchronized (m_vQueue)
        {
        	obj = m_vQueue.elementAt(index);
        }
        return obj;
    }
    
    /**
     * Removes the first occurrence of the argument from this vector. If the
     * object is found in this vector, each component in the vector with an
     * index greater or equal to the object's index is shifted downward to
     * have an index one smaller than the value it had previously.
     * @param obj The object to remove
     * @return <b>true</b> if success, otherwise <b>false</b>.
     */
    public boolean removeElement(Object obj)
    {
        boolean retVal;
        synchronized (m_vQueue)
        {
            retVal = m_vQueue.removeElement(obj);
        }
        return retVal;
    }
    
	private final static String[] s_table = { xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")) };

	// Decoding of the obfuscated string constants
	private static char[] xorChars(String str)
	{
		char[] a = str.toCharArray();
		if (a.length == 1) {
			a[0] ^= (char) 100;
		}
		return a;
	}

	private static String xorString(char[] a)
	{
		char[] key = { (char) 67, (char) 75, (char) 64, (char) 34, (char) 100};
		for (int i = 0, len = a.length; i < len; i++) {
			a[i] ^= key[i % 5];
		}
		return new String(a).intern();
	}
}
