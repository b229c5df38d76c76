/*
 * Collects the numeric constants of the ASMP wire protocol: default port and version, frame bytes
 * and field widths, size limits, command codes, and the identifiers of fields inside each
 * command's payload. Every reply code is its request code with the high bit 0x80 set, so 0x01
 * becomes 0x81 and 0x31 becomes 0xB1. The broadcast code 0xFF has no request partner. Field
 * identifiers are numbered from 0x01 separately for each message, so the same number means
 * different fields in different commands.
 */
package com.valtarex.protocols.asmp;

public class Asmp
{
   public static final int ASMP_PORT = 3211;
   public static final String ASMP_VERSION = "1.0";

   public static final int SOH = 0x01;
   /**
    * 0x0D is the ASCII carriage return.
    */
   public static final int TERMINATOR = 0x0D;
   public static final int FIELD_TERM = 0xFF;
   /**
    * 262144 bytes is 256 KiB, that is 2^18.
    */
   public static final int MAX_SIZE = 262144;
   /**
    * 65535 is the largest value a two-byte unsigned field can hold, which matches
    * SEQUENCE_FIELD_LENGTH of 2 bytes.
    */
   public static final int MAX_SEQUENCE = 65535;

   /**
    * Widths in bytes of the fixed frame fields; together they add up to 13 bytes (1+4+2+1+4+1).
    */
   public static final int SOH_FIELD_LENGTH = 1;
   public static final int SIGNATURE_FIELD_LENGTH = 4;
   public static final int SEQUENCE_FIELD_LENGTH = 2;
   public static final int COMMAND_ID_FIELD_LENGTH = 1;
   public static final int DATA_LENGTH_FIELD_LENGTH = 4;
   public static final int TERMINATOR_FIELD_LENGTH = 1;

   public static final int LOGIN_REQUEST = 0x01;
   public static final int LOGIN_REPLY = 0x81;
   /**
    * Field 0x01 is the user name here, but the same 0x01 is the varbind in an SNMP request.
    */
   public static final int LOGIN_REQUEST_FIELD_USERNAME = 0x01;
   public static final int LOGIN_REQUEST_FIELD_PASSWORD = 0x02;
   public static final int LOGIN_REPLY_FIELD_STATUS = 0x01;

   public static final int LOGOUT_REQUEST = 0x02;
   public static final int LOGOUT_REPLY = 0x82;
   public static final int LOGOUT_REPLY_FIELD_STATUS = 0x01;

   public static final int SNMP_GET_REQUEST = 0x10;
   public static final int SNMP_GET_REPLY = 0x90;
   public static final int SNMP_GETNEXT_REQUEST = 0x11;
   public static final int SNMP_GETNEXT_REPLY = 0x91;
   public static final int SNMP_SET_REQUEST = 0x12;
   public static final int SNMP_SET_REPLY = 0x92;
   /**
    * In SNMP requests the user name is field 0x02, not 0x01 as in the login request.
    */
   public static final int SNMP_REQUEST_FIELD_VARBIND = 0x01;
   public static final int SNMP_REQUEST_FIELD_USERNAME = 0x02;
   public static final int SNMP_REPLY_FIELD_ERROR_STATUS = 0x01;
   public static final int SNMP_REPLY_FIELD_ERROR_INDEX = 0x02;
   public static final int SNMP_REPLY_FIELD_VARBIND = 0x03;

   public static final int OPEN_WRITE_REQUEST = 0x20;
   public static final int OPEN_WRITE_REPLY = 0xA0;
   public static final int OPEN_WRITE_REQUEST_FIELD_FILENAME = 0x01;
   public static final int OPEN_WRITE_REQUEST_FIELD_FILE_SIZE = 0x02;
   public static final int OPEN_WRITE_REQUEST_FIELD_FILE_TYPE = 0x03;
   public static final int OPEN_WRITE_REPLY_FIELD_STATUS = 0x01;

   public static final int WRITE_REQUEST = 0x21;
   public static final int WRITE_REPLY = 0xA1;
   public static final int WRITE_REQUEST_FIELD_BLOCK_NUMBER = 0x01;
   public static final int WRITE_REQUEST_FIELD_BLOCK_DATA = 0x02;
   public static final int WRITE_REPLY_FIELD_STATUS = 0x01;
   public static final int WRITE_REPLY_FIELD_BLOCK_NUMBER = 0x02;

   public static final int CLOSE_WRITE_REQUEST = 0x22;
   public static final int CLOSE_WRITE_REPLY = 0xA2;
   public static final int CLOSE_WRITE_REPLY_FIELD_STATUS = 0x01;

   public static final int OPEN_READ_REQUEST = 0x23;
   public static final int OPEN_READ_REPLY = 0xA3;
   public static final int OPEN_READ_REQUEST_FIELD_FILENAME = 0x01;
   public static final int OPEN_READ_REPLY_FIELD_STATUS = 0x01;
   public static final int OPEN_READ_REPLY_FIELD_FILE_SIZE = 0x02;

   public static final int READ_REQUEST = 0x24;
   public static final int READ_REPLY = 0xA4;
   public static final int READ_REQUEST_FIELD_BLOCK_NUMBER = 0x01;
   public static final int READ_REPLY_FIELD_STATUS = 0x01;
   public static final int READ_REPLY_FIELD_BLOCK_NUMBER = 0x02;
   public static final int READ_REPLY_FIELD_BLOCK_DATA = 0x03;

   public static final int CLOSE_READ_REQUEST = 0x25;
   public static final int CLOSE_READ_REPLY = 0xA5;
   public static final int CLOSE_READ_REPLY_FIELD_STATUS = 0x01;

   public static final int KEEP_ALIVE_REQUEST = 0x26;
   public static final int KEEP_ALIVE_REPLY = 0xA6;
   public static final int KEEP_ALIVE_REQUEST_FIELD_INTERVAL = 0x01;
   public static final int KEEP_ALIVE_REQUEST_FIELD_TIMEOUT = 0x02;
   public static final int KEEP_ALIVE_REPLY_FIELD_STATUS = 0x01;

   public static final int SESSION_SETUP_REQUEST = 0x30;
   public static final int SESSION_SETUP_REPLY = 0xB0;
   public static final int SESSION_SETUP_REQUEST_FIELD_CONN_TYPE = 0x01;
   public static final int SESSION_SETUP_REPLY_FIELD_STATUS = 0x01;
   /**
    * Values for the connection-type field of a session setup request: 0x01 for SSL, 0x02 for plain
    * TCP.
    */
   public static final int SESSION_SETUP_SSL_CONNECTION = 0x01;
   public static final int SESSION_SETUP_TCP_CONNECTION = 0x02;

   public static final int VERSION_REQUEST = 0x31;
   public static final int VERSION_REPLY = 0xB1;
   public static final int VERSION_REQUEST_FIELD_CLIENT_VERSION = 0x01;
   public static final int VERSION_REPLY_FIELD_STATUS = 0x01;
   public static final int VERSION_REPLY_FIELD_MA_VERSION = 0x02;

   /**
    * Broadcast has no request counterpart; its type field takes values such as
    * BROADCAST_TYPE_CONN_TERMINATED.
    */
   public static final int BROADCAST = 0xFF;
   public static final int BROADCAST_FIELD_TYPE = 0x01;
   public static final int BROADCAST_FIELD_MESSAGE = 0x02;
   public static final int BROADCAST_FIELD_MESSAGE_CODE = 0x03;
   public static final int BROADCAST_TYPE_CONN_TERMINATED = 0x01;

   /**
    * For a string of exactly one character, XORs that character with 0x36. Empty and longer
    * strings come back as their unchanged character arrays.
    */
   private static char[] prepareChars(final String str)
   {
      final char[] chars = str.toCharArray();
      if(chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 0x36);
      }
      return chars;
   }

   /**
    * Rewrites the array in place, XORing each character with the key at its index mod 5. Positions
    * 0, 5 and 10 use '$', and position 1 uses the escape character 0x1B. The result is interned,
    * and running the same pass again gives back the input.
    */
   private static String decode(final char[] encodedChars)
   {
      for (int i = 0, n = encodedChars.length; i < n; i++)
      {
         switch (i % 5)
         {
            case 0:
               encodedChars[i] = (char)(encodedChars[i] ^ '$');
               break;
            case 1:
               encodedChars[i] = (char)(encodedChars[i] ^ '\033');
               break;
            case 2:
               encodedChars[i] = (char)(encodedChars[i] ^ '+');
               break;
            case 3:
               encodedChars[i] = (char)(encodedChars[i] ^ '\005');
               break;
            default:
               encodedChars[i] = (char)(encodedChars[i] ^ '6');
         }
      }
      return new String(encodedChars).intern();
   }
}
