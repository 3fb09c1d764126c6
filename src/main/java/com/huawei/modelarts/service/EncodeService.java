/*
 * Derives a hex key from a project ID by hashing two overlapping slices with SHA-256 and splicing
 * parts of the two digests; a helper renders each digest byte as two lowercase hex digits.
 */
package com.huawei.modelarts.service;

import com.intellij.openapi.diagnostic.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码服务
 *
 */
public class EncodeService {
    private static Logger logger = Logger.getInstance(EncodeService.class);

    // 由两段SHA-256摘要拼接得到编码后的密钥
    public static String getEncodeKey(String projectID) {
        // projectID needs at least 8 characters or substring throws. head drops the last 8 and
        // tail drops the first 8, so for a 32-character ID both are 24 characters and overlap in
        // the middle 16.
        String head = projectID.substring(0, projectID.length() - 8);
        String tail = projectID.substring(8);
        String headHash = getSHA256StrJava(head);
        String tailHash = getSHA256StrJava(tail);
        // Both digests are 64 hex characters, so this takes the first 39 of headHash and
        // characters 25 to 63 of tailHash, giving 78 characters; an empty digest from a failed
        // hash makes substring throw.
        return headHash.substring(0, headHash.length() - 25) + tailHash.substring(25, headHash.length());
    }

    /**
     * Hashes the UTF-8 bytes; if SHA-256 or UTF-8 is unavailable, the error is logged and an empty
     * string is returned.
     */
    public static String getSHA256StrJava(String encodeStr){
        String ret= "";
        try {
            MessageDigest messageDigest=MessageDigest.getInstance("SHA-256");
            messageDigest.update(encodeStr.getBytes("UTF-8"));
            ret=bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            logger.info("MA EncodeService NoSuchAlgorithmException : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            logger.info("MA EncodeService UnsupportedEncodingException : " + e.getMessage());
        }
        return ret;
    }

    private static String bytesToHex(byte[] hashInBytes){
        StringBuilder sb = new StringBuilder();
        for(byte b:hashInBytes){
            // %02x pads to two digits and treats negative bytes as unsigned, so -1 becomes ff and
            // a 32-byte digest gives 64 characters.
            sb.append(String.format("%02x",b));
        }
        return sb.toString();
    }
}
