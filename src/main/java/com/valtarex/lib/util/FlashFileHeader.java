/*
 * Parses a flash file from a stream entirely inside the constructor. Fixed-position ASCII and
 * big-endian fields come from the first 1024 bytes, and the offset and length read there pick out
 * a data section, which is copied into its own buffer. That section is then walked as
 * type/length/value blocks to find two 16-bit product codes, and a one-character marker in the
 * saved header sets the file type to 1 or 2. A bad bound, a failed read, a missing code or an
 * unknown marker each end in StreamCorruptedException, so a constructed object always has both
 * codes and a type; the getters only return what the constructor stored.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlashFileHeader {
    /**
     * Byte offsets and lengths of the header fields, all counted from the start of the 1024-byte
     * header buffer; the furthest field ends at byte 160 (data length at 156 plus 4).
     */
    private final int versionOffset = 120;
    private final int versionLength = 32;
    private final int dateOffset = 6;
    private final int dateLength = 10;
    private final int timeOffset = 16;
    private final int timeLength = 10;
    private final int signatureOffset = 56;
    private final int signatureLength = 1;
    private final int dataOffsetPos = 152;
    private final int offsetFieldLength = 4;
    private final int dataLengthPos = 156;
    private final int lengthFieldLength = 4;
    /**
     * Upper bound that readBytes enforces on a single copy; every field length above is well below
     * it.
     */
    private final int maxReadLength = 160;
    private final int countryOffset = 59;
    private final int countryLength = 2;
    private final int languageOffset = 61;
    private final int languageLength = 3;
    private final int blockTypeLength = 1;
    private final int blockSizeFieldLength = 2;
    private final int blockValueLength = 3;
    private final int blockValueFieldLength = 4;
    private static final String[] labelsPrimary;
    private static final String[] labelsSecondary;
    private final int baseOffset = 0;
    private final String defaultVersion = "";
    private final String defaultCountry = "";
    private final String defaultLanguage = "";
    private final String defaultDate = "";
    private final String defaultTime = "";
    private final String defaultSignatureMsg = "";
    private final int recordTypeOne = 1;
    private final int recordTypeTwo = 2;
    private String version;
    private String country;
    private String language;
    private Date createDateTime;
    /**
     * -1 marks a code not yet seen in the data section; the constructor throws if either is still
     * -1 after the block walk.
     */
    private int productFamilyCode = -1;
    private int productOEMCode = -1;
    private int flashFileMarker = -1;
    /**
     * Holds the first 1024 bytes of the stream until the data section is read, then is replaced by
     * the data-section buffer.
     */
    private byte[] fileBuffer;
    private boolean digitalSignatureOK = false;
    private String digitalSignatureMsg = "";
    /**
     * Set to 2 or 1 from the marker letter; no other value survives construction.
     */
    private int flashFileType;
    private int dataOffset;
    private int dataLength;
    /**
     * Shared text table indexed by position: most entries are text passed to Trace.logInfo, while
     * entries 6 and 52 are the charset name, 35 is the date pattern and 45 prefixes the marker
     * printed to standard output, so reordering entries changes behaviour.
     */
    private static final String[] strings = new String[]{decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            "US-ASCII", decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            "yyyy-MM-dd HH:mm:ss", decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            "Flash file marker: ", decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            "US-ASCII"};

    static {
        labelsPrimary = new String[]{decode(toChars(""))};
        labelsSecondary = new String[]{decode(toChars(""))};
    }

    public FlashFileHeader(InputStream is) throws IOException {
        Trace.logInfo(strings[39], strings[30]);
        // The available byte count is taken as the total stream length for the bounds check on the
        // data section below.
        int tempFileLength = is.available();
        Trace.logInfo(strings[18], strings[21] + tempFileLength);
        // readNBytes blocks until 1024 bytes or end of stream; on a shorter stream the rest of the
        // new array stays zero, so header fields past the end read as zeros rather than failing.
        this.fileBuffer = new byte[1024];
        int bytesRead = is.readNBytes(this.fileBuffer, 0, this.fileBuffer.length);
        this.version = this.toTrimmedString(this.readBytes(versionOffset, versionLength, this.fileBuffer));
        Trace.logInfo(strings[46], strings[40] + this.version);
        this.country = this.toTrimmedString(this.readBytes(countryOffset, countryLength, this.fileBuffer));
        Trace.logInfo(strings[51], strings[16] + this.country);
        this.language = this.toTrimmedString(this.readBytes(languageOffset, languageLength, this.fileBuffer));
        Trace.logInfo(strings[37], strings[26] + this.language);
        // Date and time are read up to the first NUL, so a field shorter than its 10 bytes is cut
        // there; the trimmed parts are joined with one space to fit the pattern "yyyy-MM-dd
        // HH:mm:ss".
        String tempDate = this.readString(this.fileBuffer, dateOffset, dateLength);
        String tempTime = this.readString(this.fileBuffer, timeOffset, timeLength);

        String tempDateTime = tempDate.trim() + " " + tempTime.trim();
        // Parsing with a ParsePosition returns null instead of throwing on a bad value, so
        // createDateTime may be null without the constructor failing.
        Date tempCreateDateTime = (new SimpleDateFormat(strings[35])).parse(tempDateTime, new ParsePosition(0));
        this.createDateTime = tempCreateDateTime;
        Trace.logInfo(strings[32], strings[28]);
        // Both section fields are 4-byte big-endian integers; a value with the top bit set comes
        // out negative and is rejected by the bound check.
        this.dataOffset = this.readInt(this.readBytes(dataOffsetPos, offsetFieldLength, this.fileBuffer));
        Trace.logInfo(strings[33], strings[47] + this.dataOffset);
        this.dataLength = this.readInt(this.readBytes(dataLengthPos, lengthFieldLength, this.fileBuffer));
        Trace.logInfo(strings[31], strings[44] + this.dataLength);
        // The sum is widened to long so a huge offset plus length cannot wrap past the check; e.g.
        // offset 200 and length 2000 need at least 2200 available bytes.
        if (this.dataOffset < 0 || this.dataLength < 0 || (long)this.dataOffset + this.dataLength > tempFileLength) {
            throw new StreamCorruptedException();
        }
        byte[] tempFileBuffer = new byte[this.dataLength];
        int tempOffset;
        try {
            // the part of the data section already read with the header
            tempOffset = Math.max(0, Math.min(bytesRead - this.dataOffset, this.dataLength));
            // With 1024 bytes read, offset 200 and length 2000, 824 bytes are copied from index
            // 200, nothing is skipped and the last 1176 come from the stream; with offset 3000
            // nothing is copied, 1976 bytes are skipped and all 2000 are read.
            System.arraycopy(this.fileBuffer, Math.min(this.dataOffset, bytesRead), tempFileBuffer, 0, tempOffset);
            is.skipNBytes(Math.max(0, this.dataOffset - bytesRead));
            // readNBytes may return short at end of stream without throwing, so tempOffset then
            // counts only the bytes actually filled.
            tempOffset += is.readNBytes(tempFileBuffer, tempOffset, this.dataLength - tempOffset);
            Trace.logInfo(strings[15], strings[12] + tempOffset);
        } catch (Exception e) {
            Trace.logInfo(strings[25], strings[11]);
            throw new StreamCorruptedException();
        }

        // From here offsets are relative to the data-section buffer, so dataOffset becomes 0; the
        // header buffer is kept aside because the marker byte is read from it after the walk.
        this.dataOffset = 0;
        byte[] hdrBuffer = this.fileBuffer;
        this.fileBuffer = tempFileBuffer;
        tempOffset = 0;
        int ctrBlockHdrOffset = 0;

        // Walk the type/length/value blocks of the data section
        while (ctrBlockHdrOffset + 4 < this.dataLength) {
            // The walk continues while more than 4 bytes remain past the block start; tempOffset
            // and ctrBlockHdrOffset hold the same value after every step.
            Trace.logInfo(strings[13], strings[48] + ctrBlockHdrOffset);
            // The block type is the first two bytes, big-endian.
            int ctrType = (tempFileBuffer[tempOffset + 0] & 255) << 8;
            ctrType += tempFileBuffer[tempOffset + 1] & 255;
            Trace.logInfo(strings[38], strings[17] + ctrType);
            // Types 1 and 2 carry a fixed 2-byte value and their length bytes are not read; every
            // other type takes its value length from bytes 2 and 3.
            int ctrValueLength = 2;
            switch(ctrType) {
            case 1:
            case 2:
                break;
            default:
                ctrValueLength = (tempFileBuffer[tempOffset + 2] & 255) << 8;
                ctrValueLength += tempFileBuffer[tempOffset + 3] & 255;
            }

            Trace.logInfo(strings[43], strings[8] + ctrValueLength);
            // The cases fall through, so every type reaches default, which moves past the block;
            // the ctrType check keeps type 1 from also setting the family code. A type 1 block at
            // 0 moves to 6, and a type 7 block at 6 with length 10 moves to 20.
            switch(ctrType) {
            case 1:
                // The code sits in bytes 4 and 5 as a 16-bit big-endian value; a repeated block of
                // the same type overwrites the earlier value.
                this.productOEMCode = (tempFileBuffer[tempOffset + 4] & 255) << 8;
                this.productOEMCode += tempFileBuffer[tempOffset + 5] & 255;
                Trace.logInfo(strings[20], strings[50] + this.productOEMCode);
            case 2:
                if (ctrType == 2) {
                    this.productFamilyCode = (tempFileBuffer[tempOffset + 4] & 255) << 8;
                    this.productFamilyCode += tempFileBuffer[tempOffset + 5] & 255;
                    Trace.logInfo(strings[10], strings[19] + this.productFamilyCode);
                    Trace.logInfo(strings[42], strings[24]);
                }
            default:
                tempOffset += 4 + ctrValueLength;
                ctrBlockHdrOffset = tempOffset;
                Trace.logInfo(strings[29], strings[23] + tempOffset + strings[34] + ctrBlockHdrOffset);
            }
        }

        // Both codes must have appeared in the walk; a section lacking either block is rejected.
        if (this.productOEMCode == -1 || this.productFamilyCode == -1) {
            Trace.logInfo(strings[41], strings[14] + this.productOEMCode + strings[22] + this.productFamilyCode);
            throw new StreamCorruptedException();
        } else {
            // The marker is read from the saved header buffer, since fileBuffer now holds the data
            // section.
            String tempFileMarker = this.toTrimmedString(this.readBytes(signatureOffset, signatureLength, hdrBuffer));
            System.out.println(strings[45] + tempFileMarker);
            // Matching ignores case: S, B and R give type 2, P, A and M give type 1, and any other
            // byte, including padding trimmed to an empty string, is rejected.
            if (tempFileMarker.equalsIgnoreCase("S") || tempFileMarker.equalsIgnoreCase("B") || tempFileMarker.equalsIgnoreCase("R")) {
                this.flashFileType = 2;
            } else if (tempFileMarker.equalsIgnoreCase("P") || tempFileMarker.equalsIgnoreCase("A") || tempFileMarker.equalsIgnoreCase("M")) {
                this.flashFileType = 1;
            } else {
                Trace.logInfo(strings[27], strings[49]);
                throw new StreamCorruptedException();
            }

            Trace.logInfo(strings[36], strings[9] + this.flashFileType);
        }
    }

    /**
     * Like every getter here, returns the value stored by the constructor without touching the
     * stream.
     */
    public String getVersion() throws IOException {
        return this.version;
    }

    public String getCountry() throws IOException {
        return this.country;
    }

    public String getLanguage() throws IOException {
        return this.language;
    }

    public Date getCreateDateTime() throws IOException {
        return this.createDateTime;
    }

    public int getProductFamilyCode() throws IOException {
        return this.productFamilyCode;
    }

    public int getProductOEMCode() throws IOException {
        return this.productOEMCode;
    }

    public int getFlashFileType() throws IOException {
        return this.flashFileType;
    }

    public boolean isDigitalSignatureOK() throws IOException {
        return this.digitalSignatureOK;
    }

    public String getDigitalSignatureMsg() throws IOException {
        return this.digitalSignatureMsg;
    }

    /**
     * Returns the bytes from offset up to the first NUL or maxReadLen, decoded as US-ASCII, and
     * leaves trimming to the caller; it indexes the buffer directly, so the whole range must lie
     * inside it.
     */
    private String readString(byte[] buffer, int offset, int maxReadLen) throws IOException {
        int index;
        // Stop at the first NUL byte or at the maximum length
        for(index = 0; index < maxReadLen && buffer[offset + index] != 0; ++index) {
        }

        Trace.logInfo(strings[7], strings[5] + new String(buffer, offset, index));
        return new String(buffer, offset, index, strings[6]);
    }

    /**
     * Copies size bytes from offset into a fresh array and refuses sizes over maxReadLength; an
     * out-of-range offset makes System.arraycopy throw IndexOutOfBoundsException.
     */
    private byte[] readBytes(int offset, int size, byte[] buffer) throws IOException {
        Trace.logInfo(strings[4], strings[2] + size + strings[0] + offset);
        if (size > maxReadLength) {
            Trace.logInfo(strings[1], strings[3]);
            throw new StreamCorruptedException();
        } else {
            byte[] value = new byte[size];
            System.arraycopy(buffer, offset, value, 0, size);
            return value;
        }
    }

    /**
     * String.trim drops leading and trailing characters up to U+0020, which removes NUL padding as
     * well as spaces.
     */
    private String toTrimmedString(byte[] bytes) throws IOException {
        return (new String(bytes, strings[52])).trim();
    }

    /**
     * Assembles four bytes big-endian; masking with 255 stops sign extension, so 00 00 01 2C
     * yields 300.
     */
    private int readInt(byte[] bytes) throws IOException {
        int value = (bytes[0] & 255) << 24;
        value += (bytes[1] & 255) << 16;
        value += (bytes[2] & 255) << 8;
        value += bytes[3] & 255;
        return value;
    }

    /**
     * A one-character entry is XORed with a fixed value here and then again by decode; longer
     * entries pass through unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // XOR-decodes a string table entry with a repeating five-value key
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }
}
