package com.evrovex.thumbtack.utils;

/**
 * 
 * 密码传送摘要
 *
 */
public class PwdDigestUtil {
	
	/**
	 * 
	 * 功能描述： 得到密码传送的摘要
	 * @param srcPwd 用户密码明文
	 * @return 加密后的密码摘要
	 */
	public static String getPwdDigest(String srcPwd){
		return encryptPassword(srcPwd);
	}
	
	/**
	 * Utility method to encrypt a password twice with Sha1.
	 *
	 * @param cleartextPassword The cleartext password to encrypt
	 * @return The encrypted password
	 */
	private static String encryptPassword(String cleartextPassword){
		// SHA-1 applied twice over a fixed prefix followed by the password; the receiving side
		// must compute the same, so changing the prefix, the order or the number of rounds changes
		// every digest.
		return SecurityUtils.sha1(SecurityUtils.sha1("PASSWORD_SALT_PLACEHOLDER" + cleartextPassword));
	}	
	
}
