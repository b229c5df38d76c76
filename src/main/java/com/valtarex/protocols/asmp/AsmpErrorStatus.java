package com.valtarex.protocols.asmp;

/**
 * This class defines some error status values specific to ASMP
 */

public class AsmpErrorStatus
{
  /** This is defined for convenience (no error) */
  public final static int NOERROR                        = 0x0;

  /** The variable binding is too big to fit in the supplied space */
  public final static int TOOBIG                         = 0x01;

  /** No such variable */
  public final static int NOSUCHNAME                     = 0x02;

  /** Attempt to set a variable to a bad value */
  public final static int BADVALUE                       = 0x03;

  /** Attempt to set a variable for a read-only object */
  public final static int READONLY                       = 0x04;

  /** Error in processing the request */
  public final static int GENERR                         = 0x05;

  /** Access denied */
  public final static int NOACCESS                       = 0x06;

  //
  // ASMP Specific error status
  //

  /** Invalid request format error */
  public final static int INVALID_REQUEST                = 0x100;

  /** Generic appliance error */
  public final static int APPLIANCE_ERROR                = 0x101;

  /** Insufficient memory to process request */
  public final static int OUT_OF_MEMORY                  = 0x102;

  /** The user name or password is unknown/incorrect */
  public final static int UNKNOWN_USER_PASSWORD          = 0x103;

  /** Maximum number of connections is active */
  public final static int MAX_SESSIONS_ACTIVE            = 0x104;

  /** No user is currently logged in */
  public final static int NO_USER_LOGGED_IN              = 0x105;

  /** Can't open a file for writing because it's already opened for writing */
  public final static int FILE_ALREADY_OPEN_FOR_WRITE    = 0x106;

  /** The file was not opened for writing */
  public final static int FILE_NOT_OPEN_FOR_WRITE        = 0x107;

  /** Can't open a file for reading because it's already opened for reading */
  public final static int FILE_ALREADY_OPEN_FOR_READ     = 0x108;

  /** The file was not opened for reading */
  public final static int FILE_NOT_OPEN_FOR_READ         = 0x109;

  /** The file is not open */
  public final static int FILE_NOT_OPEN                  = 0x10A;

  /** File was not found */
  public final static int FILE_NOT_FOUND                 = 0x10B;

  /** The user has been locked */
  public final static int LOCKED_USER                    = 0x10C;

  /** The user was denied access. */
  public final static int USER_ACCESS_DENIED             = 0x10D;

  /** The target authentication server returned an error. */
  public final static int AUTH_SERVER_ERROR              = 0x10E;

  /** The certificate for the authentication server is bad. */
  public final static int BAD_CA_CERT                    = 0x10F;

  //
  // Client specific error status
  //

  /** The appliance did not reply in time */
  public final static int REQUEST_TIMEOUT                = 0x1000;

  /** A packet with an invalid reply was received */
  public final static int BAD_REPLY                      = 0x1001;

  // messages

  private static final String[] messages = {
                                        "Bad reply", // 0
                                        "Invalid request", // 1
                                        "File already open for reading", // 2
                                        "Request timeout", // 3
                                        "User access denied", // 4
                                        "File not open for reading", // 5
                                        "Bad CA certificate", // 6
                                        "Appliance error", // 7
                                        "No error", // 8
                                        "File not found", // 9
                                        "Read only", // 10
                                        "Unknown user or password", // 11
                                        "Unknown error", // 12
                                        "No access", // 13
                                        "File not open for writing", // 14
                                        "Out of memory", // 15
                                        "File already open for writing", // 16
                                        "Authentication server error", // 17
                                        "General error", // 18
                                        "Locked user", // 19
                                        "Bad value", // 20
                                        "No user logged in", // 21
                                        "Too big", // 22
                                        "No such name", // 23
                                        "Maximum sessions active", // 24
                                        "File not open" // 25
                                   };

  /** Returns the error status message of the corresponding error status.
   *
   * @param errorStatus the error status
   * @return error message
   */
  public static String getErrorStatusMessage(int errorStatus)
  {
    switch (errorStatus)
    {
      case NOERROR :
        return messages[8];
      // SNMP
      case TOOBIG :
        return messages[22];
      case NOSUCHNAME :
        return messages[23];
      case BADVALUE :
        return messages[20];
      case READONLY :
        return messages[10];
      case GENERR :
        return messages[18];
      case NOACCESS :
        return messages[13];
        // ASMP specific
      case INVALID_REQUEST :
        return messages[1];
      case APPLIANCE_ERROR :
        return messages[7];
      case OUT_OF_MEMORY :
        return messages[15];
      case UNKNOWN_USER_PASSWORD :
        return messages[11];
      case MAX_SESSIONS_ACTIVE :
        return messages[24];
      case NO_USER_LOGGED_IN :
        return messages[21];
      case FILE_ALREADY_OPEN_FOR_WRITE :
        return messages[16];
      case FILE_NOT_OPEN_FOR_WRITE :
        return messages[14];
      case FILE_ALREADY_OPEN_FOR_READ :
        return messages[2];
      case FILE_NOT_OPEN_FOR_READ :
        return messages[5];
      case FILE_NOT_OPEN :
        return messages[25];
      case FILE_NOT_FOUND :
        return messages[9];
      case LOCKED_USER :
        return messages[19];
      case USER_ACCESS_DENIED :
        return messages[4];
      case AUTH_SERVER_ERROR :
        return messages[17];
      case BAD_CA_CERT :
        return messages[6];
      // Client specific
      case REQUEST_TIMEOUT :
        return messages[3];
      case BAD_REPLY :
        return messages[0];
      default : // unknown error
        return messages[12];
    }
  }

  private static char[] decodeChars(String s)
  {
      char ac[] = s.toCharArray();
      if(ac.length == 1)
          ac[0] ^= 0x5d;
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
              k = 59;
              break;

          case 1:
              k = 52;
              break;

          case 2:
              k = 4;
              break;

          case 3:
              k = 60;
              break;

          default:
              k = 93;
              break;
          }
          ac1[j] = (char)(c ^ k);
      }

      return (new String(ac1)).intern();
  }

}
