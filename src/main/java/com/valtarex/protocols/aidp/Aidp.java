/*
 * Collects the numeric constants of the AIDP message format: the port and IPv6 multicast groups,
 * the framing bytes and field widths, and for each command its request and reply codes with the
 * identifiers of the fields those messages carry. Each reply code is its request code with bit
 * 0x80 set, so DISCOVER_REQUEST 0x01 pairs with DISCOVER_REPLY 0x81. The two private helpers
 * toChars and decode transform strings by character-wise XOR, and nothing in this class calls
 * them.
 */
package com.valtarex.protocols.aidp;

public class Aidp {

    /**
     * Repeating XOR sequence for decode: character i is combined with KEYS[i % 5], so the sixth
     * character reuses the first entry.
     */
    private static final int[] KEYS = {79, 113, 63, 43, 102};

    public static final int    AIDP_PORT                         = 3211;
    /**
     * The fourth hex digit of each group is the IPv6 multicast scope (8 organization-local, 2
     * link-local, E global), while the group ID C8B is shared by all three.
     */
    public static final String AIDP_MULTICAST_GROUP_OL           = "FF08::C8B";
    public static final String AIDP_MULTICAST_GROUP_LL           = "FF02::C8B";
    public static final String AIDP_MULTICAST_GROUP_GL           = "FF0E::C8B";
    public static final int    READ_TIMEOUT                      = 10000;
    /**
     * Messages open with SOH (1) and close with TERMINATOR (13, ASCII carriage return).
     */
    public static final int    SOH                               = 0x0001;
    public static final int    TERMINATOR                        = 0x000d;
    public static final int    FIELD_TERM                        = 0X00FF;
    public static final int    MAX_SIZE                          = 8192;
    /**
     * 0xFFFF = 65535 is the largest value that fits the two-byte sequence field declared below.
     */
    public static final int    MAX_SEQUENCE                      = 0XFFFF;
    /**
     * Together the fixed framing widths add up to 1 + 4 + 2 + 1 + 4 + 1 = 13 bytes around the
     * data.
     */
    public static final int    SOH_FIELD_LENGTH                  = 1;
    public static final int    SIGNATURE_FIELD_LENGTH            = 4;
    public static final int    SEQUENCE_FIELD_LENGTH             = 2;
    public static final int    COMMAND_ID_FIELD_LENGTH           = 1;
    public static final int    DATA_LENGTH_FIELD_LENGTH          = 4;
    public static final int    TERMINATOR_FIELD_LENGTH           = 1;

    /**
     * Field identifiers are numbered from 1 within each message type, so the same number means
     * different fields in different messages.
     */
    public static final int    DISCOVER_REQUEST                  = 0x0001;
    public static final int    DISCOVER_REQUEST_FIELD_PROTOCOL   = 0x0001;
    public static final int    DISCOVER_REQUEST_FIELD_NETWORK_PREFIX   = 0x0002;
    public static final int    DISCOVER_REQUEST_FIELD_NETWORK_PREFIX_LENGTH   = 0x0003;
    public static final int    DISCOVER_REPLY                    = 0x0081;
    public static final int    DISCOVER_REPLY_FIELD_MODEL        = 0x0001;
    public static final int    DISCOVER_REPLY_FIELD_MAC_ADDRESS  = 0x0002;
    public static final int    DISCOVER_REPLY_FIELD_IP_ADDRESS   = 0x0003;
    public static final int    DISCOVER_REPLY_FIELD_SUBNET_MASK  = 0x0004;
    public static final int    DISCOVER_REPLY_FIELD_GATEWAY      = 0x0005;
    public static final int    DISCOVER_REPLY_FIELD_HOSTNAME     = 0x0006;
    public static final int    DISCOVER_REPLY_FIELD_SUPPORTED_MODES  = 0x0007;

    public static final int    TEST_IP_REQUEST                   = 0x0002;
    public static final int    TEST_IP_REPLY                     = 0x0082;
    public static final int    TEST_IP_REQUEST_FIELD_MAC_ADDRESS = 0x0001;
    public static final int    TEST_IP_REQUEST_FIELD_IP_ADDRESS  = 0x0002;
    public static final int    TEST_IP_REQUEST_FIELD_SUBNET_MASK = 0x0003;
    public static final int    TEST_IP_REQUEST_FIELD_GATEWAY     = 0x0004;
    public static final int    TEST_IP_REQUEST_FIELD_ASSIGN_MODES = 0x0005;
    public static final int    TEST_IP_REPLY_FIELD_STATUS        = 0x0001;

    public static final int    SET_IP_REQUEST                   = 0x0003;
    public static final int    SET_IP_REPLY                     = 0x0083;
    public static final int    SET_IP_REQUEST_FIELD_MAC_ADDRESS = 0x0001;
    public static final int    SET_IP_REQUEST_FIELD_IP_ADDRESS  = 0x0002;
    public static final int    SET_IP_REQUEST_FIELD_SUBNET_MASK = 0x0003;
    public static final int    SET_IP_REQUEST_FIELD_GATEWAY     = 0x0004;
    public static final int    SET_IP_REQUEST_FIELD_ASSIGN_MODES = 0x0005;
    public static final int    SET_IP_REPLY_FIELD_STATUS        = 0x0001;
    public static final int    SET_IP_REPLY_FIELD_IPADDRESS     = 0x0002;
    public static final int    SET_IP_REPLY_FIELD_HOSTNAME      = 0x0002;

    /**
     * SNMP commands follow the same pairing: GET 0x10 answers with 0x90 and GETNEXT 0x11 answers
     * with 0x91.
     */
    public static final int    SNMP_GET_REQUEST                  = 0x0010;
    public static final int    SNMP_GET_REPLY                    = 0x0090;
    public static final int    SNMP_GETNEXT_REQUEST              = 0x0011;
    public static final int    SNMP_GETNEXT_REPLY                = 0x0091;
    public static final int    SNMP_REQUEST_FIELD_VARBIND        = 0x0001;
    public static final int    SNMP_REPLY_FIELD_ERROR_STATUS     = 0x0001;
    public static final int    SNMP_REPLY_FIELD_ERROR_INDEX      = 0x0002;
    public static final int    SNMP_REPLY_FIELD_VARBIND          = 0x0003;

    /**
     * Returns the string's characters unchanged unless there is exactly one, which is XORed with
     * 102; for example 'A' (65) becomes 65 ^ 102 = 39.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 102);
        }
        return chars;
    }

    /**
     * Overwrites the given array in place and then interns the result, so equal outputs share one
     * String instance. Because XOR undoes itself, running the same keys over the output restores
     * the input.
     */
    private static String decode(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            chars[i] = (char) ((int) chars[i] ^ KEYS[i % KEYS.length]);
        }
        return new String(chars).intern();
    }
}
