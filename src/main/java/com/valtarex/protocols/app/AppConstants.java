/*
 * Defines the framing of the APP tunnel protocol on TCP port 1078: a ten-byte header of SOH, the
 * four-character signature, a one-byte command and a four-byte record length, followed by optional
 * data and a one-byte carriage-return trailer. It also holds the open-tunnel request and reply
 * codes with their field identifiers, plus private XOR string helpers that nothing here calls.
 */
package com.valtarex.protocols.app;

public class AppConstants {
    /**
     * This XOR sequence differs from the one in Aidp, so decode here gives different output for
     * the same input.
     */
    private static final int[] KEYS = { 75, 15, 34, 66, 46};

    // TCP socket port for APP protocol tunnel. 
    public static final int APP_PORT                                = 1078;
    
    // Fixed Header Format:
    // Byte Offset    Field                Octets
    // 0              SOH                   1
    // 1              Signature             4
    // 5              CMD                   1
    // 6              Record Length         4
                           
    // Optional Data Block per Type.
    
    // Trailer (1 byte): 13 (ASCII: "\r")
    public static final int SOH = 0x01;
    /**
     * HEADER_LEN = 1 + 4 + 1 + 4 = 10, and each offset is the running sum of the widths before it:
     * signature at 1, CMD at 1 + 4 = 5, record length at 5 + 1 = 6.
     */
    public static final int HEADER_LEN     = 10;
    public static final int SOH_OFFSET = 0;
    public static final String SIGNATURE = "VAPP";
    public static final int SIGNATURE_OFFSET = 1;
    public static final int CMD_OFFSET = 5;
    public static final int RECORD_LEN_OFFSET = 6;
    public static final int TRAILER = 0x0d;
    public static final int TRAILER_LEN     = 1;
    public static final int FIELD_TERM = 0X00FF;
    public static final int FIELD_TERM_LEN = 1;
    /**
     * 65535 is the largest unsigned 16-bit value.
     */
    public static final int MAX_SIZE = 65535;        
    
    public static final int SOH_FIELD_LENGTH = 1;
    public static final int SIGNATURE_FIELD_LENGTH = 4;
    public static final int COMMAND_ID_FIELD_LENGTH = 1;
    public static final int RECORD_LENGTH_FIELD_LENGTH = 4;
    public static final int TERMINATOR_FIELD_LENGTH = 1;

    public static final int OPEN_TUNNEL_REQUEST = 0x0001;
    /**
     * As in AIDP, the reply code is the request code with bit 0x80 set.
     */
    public static final int OPEN_TUNNEL_REPLY = 0x0081;
    public static final int OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID = 0x0001;
    public static final int OPEN_TUNNEL_REPLY_FIELD_STATUS = 0x0001;
    
    /**
     * Only a one-character string is altered, by XOR with 46; longer strings pass through
     * unchanged.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char)( ((int) chars[0]) ^ 46 );
        }
        return chars;
        
    } // toChars
            
    /**
     * Each character is XORed in place with KEYS cycling every five positions, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            chars[i] = (char)( ((int) chars[i]) ^ KEYS[i % KEYS.length] );
        }
        return new String(chars).intern();
        
    } // decode
}
