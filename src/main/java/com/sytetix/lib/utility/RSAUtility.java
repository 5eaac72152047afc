/*
 * Builds the public key from the Base64 text, then encrypts the text's UTF-8 bytes as one RSA
 * block with PKCS#1 padding. A bad key, a text that is too long or any other failure prints a
 * trace and gives null.
 */
package com.sytetix.lib.utility;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

// Encrypts the card page's values with the gateway's RSA public key (X.509, Base64) and returns them Base64-encoded.
public class RSAUtility
{
	public static String encrypt(String plainText, String key)
	{
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			// One block holds at most the key's size in bytes minus 11, for example 245 bytes for
			// a 2048-bit key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// NO_WRAP keeps the result on one line, with no breaks inside a posted value.
			return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
