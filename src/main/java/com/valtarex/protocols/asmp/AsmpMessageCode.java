/*
 * Turns the two ASMP connection message codes into readable text. getErrorStatusMessage switches
 * on the code and returns an entry of the messages table. The table order does not follow the code
 * values, so each case names its own index.
 */
package com.valtarex.protocols.asmp;

/**
 * This class defines some message codes.
 */

public class AsmpMessageCode
{

  /** Connection rejected */
  public final static int CONNECTION_REJECT = 0x1;

  /** Connection terminated as a result of reboot */
  public final static int CONNECTION_REBOOT = 0x2;

  // messages

  private static final String[] messages = {
                                        "Connection terminated as a result of reboot", // 0
                                        "Connection rejected", // 1
                                        "Unknown message code" // 2
                                   };

  /** Returns the message.
   *
   * @param messageCode the message code
   * @return error message
   */
  public static String getErrorStatusMessage(int messageCode)
  {
    // Example: CONNECTION_REJECT (1) returns messages[1] and CONNECTION_REBOOT (2) returns
    // messages[0].
    switch (messageCode)
    {
      case CONNECTION_REJECT :
        return messages[1];
      case CONNECTION_REBOOT :
        return messages[0];
      // Any other value, including 0 and negative codes, falls through to the last entry, index 2.
      // Adding a code therefore needs both a new case and a table entry with a matching index.
      default : // unknown error
        return messages[2];
    }
  }

  private static char[] decodeChars(String s)
  {
      char ac[] = s.toCharArray();
      if(ac.length == 1)
          ac[0] ^= 0x6a;
      return ac;
  }

  private static String decodeString(char ac[])
  {
      char ac1[] = ac;
      int i = ac1.length;
      for(int j = 0; j < i; j++)
      {
          char c = ac1[j];
          int k;
          switch(j % 5)
          {
          case 0:
              k = 100;
              break;

          case 1:
              k = 34;
              break;

          case 2:
              k = 125;
              break;

          case 3:
              k = 114;
              break;

          default:
              k = 106;
              break;
          }
          ac1[j] = (char)(c ^ k);
      }

      return (new String(ac1)).intern();
  }

}
