package com.valtarex.protocols.http;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpHelper {

    // when zero, a successful connect() is enough to report the host as reachable
    public static int pingMode = 0;
    private static final String[] decodedStrings = {
    	"http://", // 0
    	xorDecode(toCharBuffer("")),
    	xorDecode(toCharBuffer("")),
    	xorDecode(toCharBuffer("")),
    	xorDecode(toCharBuffer("")),
    	xorDecode(toCharBuffer(""))
    };
    

    private HttpHelper() {

    }

    public static boolean httpPing(String url) {
		{
	        String reachedURL = decodedStrings[0] + url;
	        try {
	            URL sockUrl = new URL(reachedURL);
	            URLConnection con = sockUrl.openConnection();
	            if (con instanceof HttpURLConnection) {
	                HttpURLConnection httpCon = (HttpURLConnection) con;
	                httpCon.connect();
	                httpCon.disconnect();
	                if (pingMode == 0) {
	                    // if connect() has been accepted, network is ok
	                    return true;
	                }
	            }

	            if (Trace.isTraceEnabled()) {
	                Trace.logError(HttpHelper.decodedStrings[1], HttpHelper.decodedStrings[5] + reachedURL);
	            }
	            return false;
	        } catch (IOException err) {
	            if (Trace.isTraceEnabled()) {
	                Trace.logInfo(HttpHelper.decodedStrings[4], HttpHelper.decodedStrings[2] + reachedURL + HttpHelper.decodedStrings[3] + err.toString());
	            }
	            return false;
	        }
    	}
    }

    private static String xorDecode(char[] s) {
            char[] b = s;
            for (int i = 0, n=b.length; i < n; i++)
                    b[i] = (char) (b[i] ^ "zY\u0004\u007fd".charAt(i%5));
            return new String(b).intern();
    }
    private static char[] toCharBuffer(String s) {
    	// a single-character string gets an extra XOR
    	char[] buffer = s.toCharArray();
    	if (buffer.length == 1) {
    		buffer[0] ^= 0x64;    	
    	}
    	return buffer;
    }


}
