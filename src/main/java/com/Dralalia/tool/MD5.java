/*
 * Computes MD5 digests of strings or file contents and renders them as lowercase hex. Each variant
 * falls back instead of throwing: the string versions return the input unchanged, and md5file
 * returns an empty string.
 */
package com.Dralalia.tool;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5{
	
	/**
	 * 定义 摘要算法
	 */
	public static final String ALGORITHM = "MD5";

    //MD5的结果转换为16进制
    public static String byte2hex(byte[] b)
    {
        String str="";
        int l=b.length;
        for(int n=0;n<l;n++)
        {
            // Masking with 0xFF turns a negative byte into 0–255, so -1 becomes ff. Single digits
            // are padded, so 0x0A gives 0a, and a 16-byte digest yields 32 characters.
            String stmp=java.lang.Integer.toHexString(b[n]&0XFF);
            if(stmp.length()==1)
                str+="0"+stmp;
            else
                str+=stmp;
            if (n<l-1)
                str+="";
        }
        return str.toLowerCase();
    }
    public static  String md5(String message) {
        String s = message;
        try
        {
            MessageDigest md = MessageDigest.getInstance(ALGORITHM);//用MD5算法
            // Uses the platform default charset, so the same text can hash differently where that
            // charset differs; the charset overload pins it.
            byte[] b = md.digest(message.getBytes());//计算消息摘要
            s=byte2hex(b).toLowerCase(); // 调用byte-转16进制函数
        }catch (NoSuchAlgorithmException e)
        {
        }
        return s;
    }
    /**
     * 得到串的MD5值
     * @param message
     * @param charset 指定字符集
     * @return
     */
    public static  String md5(String message,String charset) {
        String s = message;
        try
        {
            MessageDigest md = MessageDigest.getInstance(ALGORITHM);
            byte[] b = md.digest(message.getBytes(charset));//计算消息摘要
            s=byte2hex(b).toLowerCase(); // 调用byte-转  16进制函数
        }catch (Exception e)
        {
        }
        return s;
    }
    public static  String md5file(String fn) {
        BufferedInputStream inps=null;
        String s = "";
        try
        {
            byte[] buf =new byte[8096];
            int len;
            inps=new BufferedInputStream(new FileInputStream(fn),8096);
            MessageDigest md = MessageDigest.getInstance(ALGORITHM);
            // Feeds the file in chunks of up to 8096 bytes so a large file is never held in memory
            // whole.
            while((len=inps.read(buf))!=-1){
            	md.update(buf,0,len);
            }
            s=byte2hex(md.digest()).toLowerCase(); // 调用byte-转  16进制函数
        }catch (Exception e)
        {
        }
        finally{
        	try {
					if(inps!=null)inps.close();
				} catch (IOException e) {
					// 关闭失败时返回空串
					s="";
				}
        }
        return s;
    }      
}
