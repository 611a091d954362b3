/*
 * Retries an HTTP request that was answered with 401 by parsing the WWW-Authenticate challenge and
 * opening a fresh connection to the same URL that carries a Basic or Digest Authorization header.
 * tryConnection is the entry point: generateAuthProperties, helped by smartSplit, fills
 * mAuthProperties, and then tryBasicAuth or tryDigestAuth asks the AuthListener for credentials
 * and builds the header. The parsed challenge, the nonce counter and the MD5 instance are shared
 * instance state, so the digest path depends on the parse step having just run for the same
 * challenge.
 */
package com.selrono.uielements.views.imagestream;

import android.text.TextUtils;
import android.util.Base64;

import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This is a helper class for the image stream client to do some HTTP Authentication.
 */
public class HTTPAuthHelper {
	
	/**
	 * AuthListener - Authentication listener for HTTP Authentication
	 *
	 */
	public interface AuthListener
	{
		
		/**
		 * This method is called when HTTP Authentication needs the credentials.
		 * @param url The URL of the request that raises the challenge
		 * @return A valid PasswordAuthentication object, or null if the user cancels.
		 */
		public PasswordAuthentication onCredentialsNeeded(URL url);
		
	}
	
	/**
	 * Reused by digestString, which resets it before each hash, so concurrent calls on one helper
	 * would interleave its state.
	 */
	private MessageDigest mMD5;
	
	/**
	 * Latest challenge: lowercased parameter names mapped to unquoted values, plus the scheme
	 * under auth-type; replaced wholesale on each parse.
	 */
	private Map<String, String> mAuthProperties;
	
	/**
	 * Digest nonce count, sent as nc; reset to 0 by each parse and incremented before each retry,
	 * so the first retry sends 00000001.
	 */
	private int mRequestCount;
	
	/**
	 * Constructor
	 */
	public HTTPAuthHelper()
	{
		try
		{
			// If this lookup fails, mMD5 stays null and digestString then returns an empty string.
			mMD5 = MessageDigest.getInstance("MD5");
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * This is for retry HTTP connection (Basic/Digest Authentication) after failing on regular connection attempt.
	 * @param conn Original URL Connection, which would be used to create new connection with authentication information if it's necessary.
	 * @param listener AuthListener listener
	 * @return Original URL Connection if there is not HTTP Basic/Digest Authentication, otherwise valid URL Connection is returned (or null).
	 */
	public URLConnection tryConnection(URLConnection conn, AuthListener listener) throws Exception
	{
		
		// Any non-HTTP connection raises ClassCastException to the caller; getResponseCode below
		// sends the request if it has not been sent yet.
		HttpURLConnection res = (HttpURLConnection)conn;
		
		if(res.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
		{
			
			String authHeader = res.getHeaderField("WWW-Authenticate");
			// A missing or one-character header counts as no challenge and falls through to return
			// the unauthorized connection.
			if(authHeader != null && authHeader.length() > 1)
			{
				
				generateAuthProperties(authHeader);
				
				String authType = mAuthProperties.get("auth-type");
				if(authType != null)
				{
					
					mRequestCount++;
					
					if(authType.toLowerCase().startsWith("basic"))
					{
						// The retry connection is opened before the 401 response is disconnected;
						// its request is not sent here, so the caller must still trigger it.
						URLConnection authConn = tryBasicAuth(conn, listener);
						res.disconnect();
						return authConn;
					}
					else if(authType.toLowerCase().startsWith("digest"))
					{
						URLConnection authConn = tryDigestAuth(conn, listener);
						res.disconnect();
						return authConn;
					}				
					
				}
				
			}
			
		}
		else
		{
			return conn;
		}
		
		// Reached for a 401 whose scheme is neither Basic nor Digest, or has no usable header.
		return res;
		
	}
	
	private URLConnection tryBasicAuth(URLConnection connOrig, AuthListener listener)
	{
		
		int connTimeout = connOrig.getConnectTimeout();
		int readTimeout = connOrig.getReadTimeout();
		
		URL u = connOrig.getURL();
		
		HttpURLConnection res = null;
		
		try
		{
			
			// Only the two timeouts are copied from the original; no other request properties are
			// set on the new connection.
			res = (HttpURLConnection)u.openConnection();
			res.setConnectTimeout(connTimeout);
			res.setReadTimeout(readTimeout);
			
			PasswordAuthentication p = listener.onCredentialsNeeded(u);
			if(p != null)
			{
				
				String userName = p.getUserName();
				char[] password = p.getPassword();
				String pass = null;
				if(password != null)
					pass = new String(password);
				
				// If the listener returns null or a partial credential, the connection is still
				// returned, just without an Authorization header; for user ab and password cd the
				// header is Basic YWI6Y2Q=.
				if(userName != null && pass != null)
				{
					
					byte[] up = String.format("%s:%s", userName, pass).getBytes();
					String authEncoded = Base64.encodeToString(up, Base64.NO_WRAP);
					res.setRequestProperty("Authorization", "Basic " + authEncoded);
					
				}
				
			}
			
		}
		catch(Exception e)
		{
			res = null;
		}
		
		return res;
		
	}
	
	private URLConnection tryDigestAuth(URLConnection connOrig, AuthListener listener)
	{
		
		HttpURLConnection res = null;
		
		int connTimeout = connOrig.getConnectTimeout();
		int readTimeout = connOrig.getReadTimeout();
		
		URL u = connOrig.getURL();
		
		try
		{
			
			res = (HttpURLConnection)u.openConnection();
			res.setConnectTimeout(connTimeout);
			res.setReadTimeout(readTimeout);
			
			String uri = u.getFile();		// the request URI (path and query)
			if(!uri.startsWith("/"))
				uri = "/" + uri;
			// Read before anything is configured, so this is the connection's default method, GET.
			String method = res.getRequestMethod();
			
			PasswordAuthentication p = listener.onCredentialsNeeded(u);
			if(p != null)
			{
				
				String userName = p.getUserName();
				char[] password = p.getPassword();
				String pass = null;
				if(password != null)
					pass = new String(password);
				
				String realm = mAuthProperties.get("realm");
				String nonce = mAuthProperties.get("nonce");
				
				if(userName != null && pass != null && realm != null && nonce != null)
				{
					
					// Hashing the UUID makes the cnonce 32 hex characters.
					String cNonce = UUID.randomUUID().toString();		// lazy-cnonce
					cNonce = digestString(cNonce);
					String opaque = mAuthProperties.get("opaque");
					
					String qop = null;
					String qopStr = mAuthProperties.get("qop");			// "qop could be null"
					if(qopStr != null)
					{
						// auth-int is chosen over auth when both are listed; if neither matches,
						// qop stays null and the response uses the form without nc and cnonce.
						List<String> qopValues = Arrays.asList(qopStr.split(","));
						if(qopValues.contains("auth-int"))
							qop = "auth-int";
						else if(qopValues.contains("auth"))
							qop = "auth";
					}
					
					String algorithm = null;
					String algorithmStr = mAuthProperties.get("algorithm");
					if(algorithmStr != null)
					{
						// md5-sess wins over md5; a list with neither leaves algorithm null, which
						// is then hashed like plain MD5.
						List<String> algValues = Arrays.asList(algorithmStr.toLowerCase().split(","));
						if(algValues.contains("md5-sess"))
							algorithm = "md5-sess";
						else if(algValues.contains("md5"))
							algorithm = "md5";
					}
					else
						algorithm = "md5";
					
					String ha1;
					// HA1 is MD5(user:realm:password), or for md5-sess
					// MD5(MD5(user:realm:password):nonce:cnonce).
					ha1 = String.format("%s:%s:%s", userName, realm, pass);
					if(algorithm != null && algorithm.equals("md5-sess"))
					{
						ha1 = digestString(ha1);
						ha1 = String.format("%s:%s:%s", ha1, nonce, cNonce);
					}
					ha1 = digestString(ha1);
					
					String ha2;
					if(qop != null && qop.equals("auth-int"))
					{
						String entityBodyHash = digestString("");		// lazy implementation, the entity body is not hashed
						ha2 = String.format("%s:%s:%s", method, uri, entityBodyHash);
					}
					else
					{
						ha2 = String.format("%s:%s", method, uri);
					}
					ha2 = digestString(ha2);
					
					String response;
					if(qop != null)
					{
						// With qop the response is MD5(HA1:nonce:nc:cnonce:qop:HA2), where nc is
						// the counter zero-padded to eight digits.
						String requestCount = String.format("%08d", mRequestCount);
						response = String.format("%s:%s:%s:%s:%s:%s", ha1, nonce, requestCount, cNonce, qop, ha2);
						response = digestString(response);
					}
					else
					{
						response = String.format("%s:%s:%s", ha1, nonce, ha2);
						response = digestString(response);
					}
					
					String requestCount = String.format("%08d", mRequestCount);
					String auth = String.format(
							"Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", nc=%s, response=\"%s\"",
							userName, realm, nonce, uri, requestCount, response
						);
					// qop and cnonce are only sent when they took part in the response hash;
					// opaque is echoed back unchanged.
					if(qop != null)
						auth = auth + String.format(", qop=%s", qop) + String.format(", cnonce=\"%s\"", cNonce);
					if(opaque != null)
						auth = auth + String.format(", opaque=\"%s\"", opaque);
					if(algorithm != null && algorithm.equals("md5-sess"))
						auth = auth + ", algorithm=MD5-sess";
					res.setRequestProperty("Authorization", auth);
					
				}
				
			}
			
		}
		catch(Exception e)
		{
			res = null;
		}
		
		return res;
		
	}
	
	private void generateAuthProperties(String authPropertiesStr)
	{
		
		// A new challenge starts the nonce count over.
		mAuthProperties = new HashMap<String, String>();
		
		mRequestCount = 0;
		
		if(authPropertiesStr.length() > 1)
		{
			char c = authPropertiesStr.charAt(0);
			if(c == ' ' || c == '\t')
				authPropertiesStr = authPropertiesStr.substring(1);
		}
		// For Digest realm="cam", nonce="abc" the first token gives auth-type digest and the rest
		// is rejoined with spaces for smartSplit.
		String[] groupings = authPropertiesStr.split(" ");
		
		if(groupings.length > 0)
		{
			mAuthProperties.put("auth-type", groupings[0].toLowerCase());
		}
		
		String propertiesStr = null;
		if(groupings.length > 1)
		{
			List<String> s = new ArrayList<String>();
			String[] remain = Arrays.copyOfRange(groupings, 1, groupings.length);
			s.addAll(Arrays.asList(remain));
			if(s.size() > 0)
				propertiesStr = TextUtils.join(" ", s);
		}
		
		if(propertiesStr != null && propertiesStr.length() > 0)
		{
			
			List<String> properties = smartSplit(propertiesStr);
			
			for(String property : properties)
			{
				// Splitting at the first '=' keeps values that contain '=' whole.
				String[] values = property.split("=", 2);
				if(values.length == 2)
				{
					mAuthProperties.put(values[0].toLowerCase(), values[1]);
				}
			}
			
		}
		
	}
	
	/**
	 * Splits on commas outside quotes, dropping quote marks and unquoted spaces or tabs while
	 * keeping spaces inside quotes; realm="my cam", nonce="abc" yields realm=my cam and nonce=abc.
	 */
	private List<String> smartSplit(String propertiesStr)
	{
		
		List<String> res = new ArrayList<String>();
		
		boolean isInQuote = false;
		char delimiterChar = ',';
		
		boolean isEnd = false;
		boolean needPadChar = false;
		char c;
		String buff = "";
		int lastDelimiterChar = 0;
		
		for(int i = 0; i < (propertiesStr.length()); i++)
		{
			
			c = propertiesStr.charAt(i);
			needPadChar = true;
			
			// The last character also ends a piece, so the final field is emitted without a
			// trailing comma.
			isEnd = (i == (propertiesStr.length() - 1));
			
			if(isInQuote)
			{
				if(c == '"')
				{
					isInQuote = false;
					needPadChar = false;
				}
				else
					needPadChar = true;
			}
			else
			{
				if(c == '"')
				{
					isInQuote = true;
					needPadChar = false;
				}
				else if(c == delimiterChar)
				{
					needPadChar = false;
					isEnd = true;
				}
				else if(c == ' ' || c == '\t')
				{
					needPadChar = false;
				}
				else
					needPadChar = true;
			}
			
			if(needPadChar)
			{
				buff = buff + c;
			}
			
			if(isEnd)
			{
				// A piece is only emitted when the end lies past the previous delimiter, which
				// skips empty fields between adjacent commas.
				if(lastDelimiterChar < i)
				{
					if(buff.length() > 0)
						res.add(buff);
					buff = "";
				}
				lastDelimiterChar = i + 1;
			}
			
		}
		
		return res;
		
	}
	
	/**
	 * Returns the lowercase hex MD5 of the string's ISO-8859-1 bytes, 32 characters for the
	 * 16-byte digest.
	 */
	private String digestString(String str)
	{
		StringBuilder res = new StringBuilder(128);
		try
		{
			mMD5.reset();
			mMD5.update(str.getBytes("ISO-8859-1"));
			byte[] b = mMD5.digest();
			for(byte c : b) {
                // A negative byte is formatted as its unsigned value, so -1 becomes ff and every
                // byte stays two digits.
                String s = String.format("%02x", c);
                res.append(s);
            }
		}
		catch(Exception e)
		{
		}
		return res.toString();
	}
	
}
