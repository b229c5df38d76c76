package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;

public class DefaultComboBoxModelStringStore extends DefaultComboBoxModel
{
	private int m_nMaxStrings = 0;
	private File m_File = null;

	public DefaultComboBoxModelStringStore(String sFilePathAndName, boolean bLoadFile) throws ExceptionInvalidArgument, IOException
	{
		this(sFilePathAndName, bLoadFile, 0);
	}
	
	public DefaultComboBoxModelStringStore(String sFilePathAndName, boolean bLoadFile, int nMaxStrings) throws ExceptionInvalidArgument, IOException
	{
		super();

		if (sFilePathAndName == null)
			throw new ExceptionInvalidArgument();
		
		String sFile = sFilePathAndName.trim();
		if (sFile.equals(""))
			throw new ExceptionInvalidArgument();
		
		m_nMaxStrings = nMaxStrings;
		m_File = new File(sFile);
		if (bLoadFile)
			read();
	}

	public synchronized int read() throws IOException
	{
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		
		removeAllElements();
		try
		{
			fileReader = new FileReader(m_File);
			bufferedReader = new BufferedReader(fileReader);

			String sLine;
			while((sLine = bufferedReader.readLine()) != null)
			{
				sLine = sLine.trim();
				if (!sLine.equals(""))
					addString(sLine, -1);
			}
		}
		catch(FileNotFoundException fnfe)
		{
			// do nothing, represents an empty combo model
		}
		catch(IOException ioe)
		{
			Trace.logError(s_table[1], s_table[0] + m_File.getName() + s_table[2]);
			throw ioe;
		}
		finally
		{
			if (bufferedReader != null)
			{
				bufferedReader.close();
				bufferedReader = null;
			}
			if (fileReader != null)
			{
				fileReader.close();
				fileReader = null;
			}
		}
		
		return getSize();
	}
	
	public synchronized void write() throws IOException
	{
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;

		try
		{
			fileWriter = new FileWriter(m_File);
			bufferedWriter = new BufferedWriter(fileWriter);
			for (int i=0; i<getSize(); i++)
			{
				bufferedWriter.write(getElementAt(i).toString());
				bufferedWriter.newLine();
			}
		}
		catch(IOException ioe)
		{
			Trace.logError(s_table[3], s_table[5] + m_File.getName() + s_table[4]);
			throw ioe;
		}
		finally
		{
			if (bufferedWriter != null)
			{
				bufferedWriter.close();
				bufferedWriter = null;
			}
			if (fileWriter != null)
			{
				fileWriter.close();
				fileWriter = null;
			}
		}
	}

	@Override
	public synchronized void addElement(Object objString)
	{
		if (objString == null)
			return;

		addString(objString.toString(), -1);
    }
	
	@Override
	public synchronized void insertElementAt(Object objString, int index)
	{
		if (objString == null)
			return;

		addString(objString.toString(), index);
	}

	@Override
	public synchronized void removeElement(Object objString)
	{
		if (objString == null)
			return;

		String sRemove = objString.toString();
		int nIndex = indexOfString(sRemove);

		if (nIndex >= 0)
			removeElementAt(nIndex);
	}
		
	private synchronized int indexOfString(String sString)
	{
		for (int i=0; i<getSize(); i++)
		{
			String sTemp = (String)getElementAt(i);
			if (sString.equals(sTemp))
				return i;
		}
		return -1;
	}
	
	/**
	 * adds a string to the combo box list
	 * @param sString The string to add. Null or empty strings are not added.
	 * In all cases, the string to be added is trimmed prior to adding
	 * @param nIndex The index at which to insert the string. If the value for nIndex is less 
	 * than 0, the string is ADDED to the END of the list
	 * @return <b>false</b> if the string is null or empty,
	 * <b>true</b> otherwise
	 */
	private synchronized boolean addString(String sString, int nIndex)
	{
		if (sString == null)
			return false;

		String sAdd = sString.trim();
		if (sAdd.equals(""))
			return false;
		
		int nExisting = indexOfString(sAdd);
		if (nExisting >= 0)
		{
			// already listed, and either adding to the end or already before
			// the requested position: nothing to do
			if ((nIndex < 0) || (nExisting < nIndex))
				return true;
			removeElementAt(nExisting);
		}
		
		if ((m_nMaxStrings > 0) && (getSize() >= m_nMaxStrings))
		{
			if (nIndex < 0)
				return true;
			else
				removeElementAt(m_nMaxStrings - 1);
			}

		if (nIndex < 0)
			super.addElement(sAdd);
		else
			super.insertElementAt(sAdd, nIndex);
		return true;
	}

	@Override
	public synchronized String toString()
	{
		return m_File.getName() + ": " + super.toString();
	}

	private final static String[] s_table = { xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")) };

	// Decoding of the obfuscated string constants
	private static char[] xorChars(String str)
	{
		char[] a = str.toCharArray();
		if (a.length == 1) {
			a[0] ^= (char) 79;
		}
		return a;
	}

	private static String xorString(char[] a)
	{
		char[] key = { (char) 29, (char) 18, (char) 11, (char) 123, (char) 79};
		for (int i = 0, len = a.length; i < len; i++) {
			a[i] ^= key[i % 5];
		}
		return new String(a).intern();
	}
}
