/*
 * Generates, stores and reuses one 256-bit AES key in a file under the app's files directory, and
 * encrypts or decrypts strings with it through the "AES" Cipher transformation. getKey creates the
 * key on first use and reads the stored bytes back afterwards. removeKeyStore deletes that file,
 * so the next getKey makes a new key and data encrypted with the old key can no longer be
 * decrypted. All public methods are marked deprecated.
 */
package com.selrono.control.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

/**
 * Crypto Utilities. Will encode a string as a bitstream
 */
@Deprecated
public class CryptUtils {

	/**
	 * SecureRandom supplies the randomness for the 256-bit key.
	 */
	private static SecretKey generateKey() throws NoSuchAlgorithmException {
		SecureRandom random = new SecureRandom();
		KeyGenerator keyGenerator;
		keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(256, random);
		return keyGenerator.generateKey();
	}

	@Deprecated
	public static SecretKey getKey(Context context) throws IOException, NoSuchAlgorithmException {
		byte[] keyBytes;
		// The file name is appended straight to the files directory path string; removeKeyStore
		// builds the same path, so both act on one file.
		File keyStore = new File(context.getFilesDir().getPath().concat("uiasdfasdns"));
		if (!keyStore.exists()) {
			SecretKey key = generateKey();
			FileUtils.writeByteArrayToFile(keyStore, key.getEncoded(), false);
			return key;
		} else {
			keyBytes = FileUtils.readFileToByteArray(keyStore);
			// The stored bytes are wrapped back into an AES key without checking their length.
			return new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
		}
	}

    @Deprecated
	public static void removeKeyStore(Context context) {
		File keyStore = new File(context.getFilesDir().getPath().concat("uiasdfasdns"));
		FileUtils.deleteQuietly(keyStore);
	}

    @Deprecated
	public static byte[] encrypt(SecretKey key, String data) 
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
				IllegalBlockSizeException, BadPaddingException {
		Cipher cipher;
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// On Android the default charset used by getBytes is UTF-8, matching the UTF-8 decode in
		// decrypt.
		return cipher.doFinal(data.getBytes());
	}

    @Deprecated
	public static String decrypt(SecretKey key, byte[] codedText)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
				UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher;
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(codedText), "UTF-8");
	}

}
