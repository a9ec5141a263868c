package zenvizo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords kept encrypted in the configuration files. The scheme is AES-128 in
 * ECB mode with PKCS5 padding, its key the first 16 bytes of the SHA-256 digest of the key
 * string, and the text Base64. For example, with openssl:
 * echo -n PASSWORD | openssl enc -aes-128-ecb -K KEY_HEX -nosalt | base64
 */
public class Cipher {

	public static String decrypt(String key, String text) throws Exception {
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k, 16), "AES"));
		return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}
}
