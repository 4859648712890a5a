package com.nortaro.jewelssaga;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the info that GameHelper sends to the game's server with AES under the key the server
 * shares. The random IV goes before the cipher text, and the whole is Base64 text.
 */
public class Crypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY = "NortaRo-Jewels14";
	private SecretKeySpec _key = new SecretKeySpec(KEY.getBytes(), "AES");
	private SecureRandom _random = new SecureRandom();

	public String encryptAsBase64(byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		_random.nextBytes(iv);
		// A cipher per call, as submitWin, submitFail and updateLevel run on threads of their own.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, _key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
