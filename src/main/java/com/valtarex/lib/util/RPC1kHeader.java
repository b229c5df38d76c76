/*
 * Reads a text stream line by line, finds a marker line, and parses the fixed-layout header line
 * two lines below it into version, product name and signature fields, then compares the signature
 * with an expected value. The constructor sets a default for every field first, so a stream
 * without the marker leaves them unchanged. parseHeader pads the line to at least 300 characters
 * and calls parseField twice. The shared endIndex field carries where the first scan stopped into
 * the second call, so that order must be kept.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RPC1kHeader
{
    /**
     * Same text as strings[7], which is what productFamilyCode is parsed from.
     */
    public static final String RPC1K_FAMILY_CODE = "1000";
    
    private String version;
    private String country;
    private String language;
    private Date createDateTime;
    private int productFamilyCode;
    private int productOEMCode;
    private int flashFileType;
    /**
     * Position where the last parseField scan stopped, which is the first non-null character after
     * the field's null run; parseHeader uses it as the start of the signature.
     */
    private int endIndex;
    private String productName;
    private String signature;
    /**
     * Stays false unless a header line is parsed and its signature equals strings[0]; signatureMsg
     * is set to strings[1] only on a mismatch.
     */
    private boolean signatureOk;
    private String signatureMsg;
    /**
     * Shared text table read by fixed index from the constructor, parseHeader and parseField, so
     * entries must not be reordered.
     */
    private static final String[] strings = { 
      	  "VALTAREX", // 0
      	  "The signature of the file is not valid", // 1
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  "1000", // 7
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  decodeString(toXorChars("")), 
      	  "[RPC1K]", // 14
      	  decodeString(toXorChars(""))
      	  };

    public RPC1kHeader(InputStream is)
    {
        // These defaults remain when no header is found or reading fails; country, language and
        // the codes are set only here, and createDateTime is the construction time, not a value
        // from the stream.
        this.version = strings[13];
        country = strings[5];
        language = strings[6];
        createDateTime = new Date();
        productFamilyCode = Integer.parseInt(strings[7]);
        productOEMCode = 0;
        flashFileType = 3;
        endIndex = 0;
        productName = "";
        signature = "";
        signatureOk = false;
        signatureMsg = "";
        
        BufferedReader bReader = null;
        // the error key used when closing the reader depends on how reading ended
        String closeErrorKey = strings[10];

        try
        {
            bReader = new BufferedReader(new InputStreamReader(is));

            boolean headerFound = false;
            boolean checkIsHeaderLine = false;
            String line = null;
            
            // With the marker on line k, line k+1 only sets checkIsHeaderLine and line k+2 goes to
            // parseHeader; headerFound is set after both checks, so the marker line itself
            // triggers neither branch.
            while ((line = bReader.readLine()) != null)
            {
                if (checkIsHeaderLine)
                {
                    this.parseHeader(line, bReader);

                    closeErrorKey = strings[11];
                    // Returning here still runs the finally block, so the reader and the wrapped
                    // stream are closed and lines after the header are never read.
                    return;
                }

                // the header line follows one line after the header start
                if (headerFound)
                {
                    checkIsHeaderLine = true;
                }

                // check if this line is the start of a header
                if (line.startsWith(strings[14]))
                {
                    headerFound = true;
                }
            }
            // Reached when the stream ends before a line two below a marker, leaving every field
            // at its default.
            closeErrorKey = strings[11];
        }
        catch (FileNotFoundException ex)
        {
            Trace.logError(strings[15], ex.getMessage());
            closeErrorKey = strings[12];
        }
        catch (IOException ex)
        {
            Trace.logError(strings[8], ex.getMessage());
            closeErrorKey = strings[9];
        }
        finally
        {
            // A close failure is logged under the key chosen by how the try block ended.
            try
            {
                if (bReader != null)
                    bReader.close();
            }
            catch (IOException ex)
            {
                Trace.logError(closeErrorKey, ex.getMessage());
            }
        }

        return;
    }

    private void parseHeader(String line, BufferedReader bReader)
    {
        try
        {
            // we need to read the whole header line into memory
            while (line.length() < 300)
            {
                String tmp = bReader.readLine();

                if (tmp == null)
                    // we got to end of file already (bad file)
                    break;

                line += tmp;
            }
        }
        catch (Exception x)
        {
            Logger.getLogger(RPC1kHeader.class.getName()).log(Level.SEVERE, null, x);
        }
        try
        {
             // now we can parse fields from the line
            this.version = substring(line, 21, 28);
            this.productName = parseField(line, 41);
            // Must come after the productName call, because the signature starts at the endIndex
            // that scan left.
            this.signature = parseField(line, this.endIndex);
            
            this.signatureOk = (strings[0].equals(this.signature));
            if(!this.signatureOk)
            	this.signatureMsg = strings[1];
            
        }
        catch (Exception x)
        {
            throw x;
        }
    }

    /**
     * Returns null instead of throwing when source is null, the range is empty or reversed, or
     * endIndex is past the end.
     */
    private String substring(String source, int beginIndex, int endIndex)
    {
        String rtn = null;

        if ((source != null) && (endIndex > beginIndex) && (source.length() >= endIndex))
        {
            rtn = source.substring(beginIndex, endIndex);
        }

        return rtn;
    }

    // some string fields in the flash file header are stored in the following
    // format:
    // FIELD\0EXTRA_CHARS.. so this method is used to extract the FIELD; the
    // scan stops at the first character after the \0 run, or when we run out
    // of bytes
    private String parseField(String line, int sourceIndex)
    {
        // index counts every scanned character, including the one that stops the scan. Example
        // with sourceIndex 41 and text "ABC", two null characters, then "X": index reaches 6 at
        // "X" and nullCount is 2, so the field is substring(41, 44) = "ABC" and endIndex becomes
        // 46, the position of "X".
        String rtn = "";
        try
        {
            int index = 0;
            boolean hasOneNull = false;
            int nullCount = 0;
            for (int i = sourceIndex; i < line.length(); i++)
            {
                char c = line.charAt(i);
                byte b = (byte) c;

                index++;

                if (b == 0)
                {
                    hasOneNull = true;
                    nullCount++;
                }
                else if (hasOneNull)
                {
                    break;
                }
            }
            // The -1 drops the non-null character that ended the scan, and subtracting nullCount
            // drops the null run.
            rtn = substring(line, sourceIndex, sourceIndex + (index - nullCount - 1));

            this.endIndex = (sourceIndex + index - 1);
        }
        catch (Exception x)
        {
            // On failure the result stays "" and endIndex keeps its earlier value.
            Trace.logError(strings[3], strings[4]);

            Trace.logError(strings[2], x.getMessage());
        }

        return rtn;
    }

    public String getVersion()
    {
        return version;
    }

    public String getCountry()
    {
        return country;
    }

    public String getLanguage()
    {
        return language;
    }

    public Date getCreateDateTime()
    {
        return createDateTime;
    }

    public int getProductFamilyCode()
    {
        return productFamilyCode;
    }

    public int getProductOEMCode()
    {
        return productOEMCode;
    }

    public int getFlashFileType()
    {
        return flashFileType;
    }

	public boolean isSignatureOK() {
		return signatureOk;
	}

	public String getSignatureMsg() {
		return signatureMsg;
	}
	
	/**
	 * Changes the array only when the input has exactly one character; at any other length the
	 * characters come back unchanged.
	 */
	static private char[] toXorChars(String s) 
	{

		char[] c= s.toCharArray();

		if(c.length==1){

			c[0]=(char) (c[0]^49 );

		}

		return  c;

	}

	/**
	 * XORs each character in place with one of five fixed values chosen by its position modulo 5,
	 * so the passed array is modified; the result is interned.
	 */
	private static String decodeString(char[] chars)
	{


		for(int i=0,l=chars.length;i<l;i++){

			switch(i%5){
			case 0:
				chars[i]=(char) (chars[i]^59);
				break;
			case 1:

				chars[i]=(char) (chars[i]^74);
				break;
			case 2:

				chars[i]=(char) (chars[i]^65);
				break;
			case 3:

				chars[i]=(char) (chars[i]^127);
				break;
			default:

				chars[i]=(char) (chars[i]^49);
				break;

			}
		}

		return  new String(chars).intern();

	}

}
