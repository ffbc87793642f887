/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters, or
 * returns null on any exception.
 */
package com.tencent.tmgp.lbxxttxs;

public class MD5Util {  
	  
    /**   
     * 对字符串进行MD5编码 
     */  
    public final static String MD5(String s) {   
            //定义数组用来装十六进制字符   
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};   
        try {   
            // Uses the platform default charset, so non-ASCII input can hash differently where
            // defaults differ; a null input throws NullPointerException and ends in the null
            // return.
            byte[] strTemp = s.getBytes();   
            //使用MD5创建MessageDigest对象   
            java.security.MessageDigest mdTemp = java.security.MessageDigest.getInstance("MD5");   
           mdTemp.update(strTemp);   
              
            byte[] md = mdTemp.digest();   
            int j = md.length;   
            char str[] = new char[j*2];   
            int k = 0;   
            for (int i = 0; i < j; i++) {   
                byte byte0 = md[i];   
                // The byte is widened to int before the shift, and the mask keeps the high nibble;
                // e.g. byte 0xAB (-85) gives 'a' here and 'b' on the next line.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];   
                str[k++] = hexDigits[byte0 & 0xf];                  
            }   
            return new String(str);   
        }   
        catch (Exception e) {   
            e.printStackTrace();   
            return null;   
        }   
      
    }   
  
}
