/*
 * Swing table model that shows a VarBindList as rows with name, syntax and value columns. Each
 * mutator calls fireTableDataChanged so that an attached JTable reloads every row.
 */
package com.valtarex.protocols.snmp;

import javax.swing.table.AbstractTableModel;

public class AstractTableModelVarBinds extends AbstractTableModel {
	VarBindList m_vblist = new VarBindList();
	/**
	 * Reorders the static titles into Name, Syntax, Value, which matches the column indexes in
	 * getValueAt. Static fields are initialized before this instance field, so columnTitles is
	 * already set.
	 */
	String m_szColumns []  = {columnTitles[1], columnTitles[0],columnTitles[2]};
	private static final String[] columnTitles = { "Syntax" /* 0*/,
			"Name" /* 1*/, "Value" /* 2*/, };

	public void addVarBind(VarBind vb) {
		m_vblist.addVarBind(vb);
		this.fireTableDataChanged();
	}
	/**
	 * An invalid index is swallowed, and no change event fires.
	 */
	public void removeVarBindAt(int idx) {
		try {
			m_vblist.removeVarBindAt(idx);
			this.fireTableDataChanged();
		}
		catch (ExceptionInvalidIndex e) {
			//something went wrong
		}
	}
	public int getColumnCount() {
		return m_szColumns.length;
	}
	/**
	 * Column 0 gives the name, column 1 the syntax code as decimal text and column 2 the value
	 * string. Any exception, such as an invalid row, and any other column give "".
	 */
	public Object getValueAt(int rowIndex, int colIndex) {
		try {

			VarBind vb = m_vblist.varbindAt(rowIndex);

			if (colIndex == 0) {
				return vb.getName();         
			}
			else if (colIndex == 1) {
				return Integer.toString(vb.getSyntax());
			}
			else if (colIndex == 2) {

				return vb.getStringValue();

			}
		}

		catch (Exception e) {
			//Something went wrong, return empty string.
		}
		return "";
	}
	public int getRowCount() {
		return m_vblist.size();
	}
	public String getColumnName(int column) {
		return m_szColumns[column];
	}
	public VarBindList getVarBindList() {
		return m_vblist;
	}
	/**
	 * Stores the caller's list itself, so later changes made directly to it fire no table events.
	 */
	public void setVarBindList(VarBindList m_vblist) {
		this.m_vblist = m_vblist;
		this.fireTableDataChanged();
	}

	private static char[] toXorChars(String S)
	{
		char xorList[] = S.toCharArray();
		if (xorList.length == 1)
		{
			xorList[0] = (char)(xorList[0]^0x28);
		}
		return xorList;
	}

	private static String xorDecode(char[] aArray)
	{
		char[] aryResult = aArray;
		int aryLength = aryResult.length;
		for (int i=0; i<aryLength;i++)
		{
			int m = i%5;
			char xorChar = 0x28;
			switch(m)
			{
			case 0:
				xorChar = 0x35;
				break;
			case 1:
				xorChar = 0x1e;
				break;
			case 2:
				xorChar = 0x0b;
				break;
			case 3:
				xorChar = 0x2f;
				break;
			}
			aryResult[i] = (char)(aArray[i] ^ xorChar);
		}
		return (new String(aryResult)).intern();
	}
}
