/*
 * Binds the abstract MIB access to one remote agent: each get, get-next and set passes its
 * variable bindings and the stored peer to SnmpHelper and returns that helper's response
 * unchanged. Loading the class starts the shared SNMP service first, and a socket failure there is
 * logged rather than thrown.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.net.SocketException;

/**
 * MIB access that sends its get, get-next and set requests to the
 * remote SNMP agent described by an SnmpPeer.
 */
public class SnmpMibAccess extends AbstractMibAccess 
{
	/**
	 * Runs once per class load; startup is synchronized and creates a dispatcher only when none
	 * exists, so it never starts a second one.
	 */
	static
	{
		try {
			ThreadSnmpService.startup();
		} catch (SocketException e) {
			Trace.logError(xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),e);
		}
	}
	/**
	 * Target agent for every request, set only by the constructor.
	 */
	private SnmpPeer peer;

	public SnmpMibAccess(SnmpPeer peer)
	{
		this.peer = peer;
	}

	protected SnmpResponse get(VarBindList varbinds)
	{
		return SnmpHelper.get(varbinds, peer);
	}

	protected SnmpResponse getNext(VarBindList varbinds)
	{
		return SnmpHelper.getNext(varbinds, peer);
	}

	protected SnmpResponse set(VarBindList varbinds)
	{
		return SnmpHelper.set(varbinds, peer);
	}
   
    /**
     * Only a one-character string has its character flipped with a fixed mask; any other length
     * passes through unchanged.
     */
    private static char[] toCharBuffer(String string) {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 'm';
        }
        return buffer;
    }

    /**
     * Each character is XORed in place with one of five masks chosen by its position modulo 5, and
     * the resulting string is interned.
     */
    private static String xorDecode(char[] buffer) {
        for (int i = 0, n = buffer.length; i < n; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 40;
                    break;
                default:
                    mask = 'm';
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ mask);
        }
        return new String(buffer).intern();
    }
}
