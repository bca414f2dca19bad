/*
 * Sends requests to the server and reports back through an Android Handler. The public postServer
 * calls fill in the configured URL and 8-second connect and read timeouts, then a new thread posts
 * a multipart body with the method number, the encrypted ClientParams content and any files.
 * handleResult turns the reply text into one Message whose what is one of the status constants at
 * the bottom, with arg1, arg2 and obj set on success, and sends it to the handler if one was
 * given. With no network the handler gets nPostNetWorkEroor at once, on the caller's thread.
 */
package com.sollenix.duobao.controller.interfaces;

import android.os.Handler;
import android.os.Message;

import com.sollenix.duobao.Configs;
import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.model.utils.Util;
import com.sollenix.duobao.model.utils.secret.AESCrypt;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InterfaceUtil {

	/**
	 * 网络访问通用访问方法（访问服务器，并异步返回结果）
	 * @param params 访问参数封装
	 * @param mHandler 导入异步返回处理对象
	 */
	
	public static void postServer(ClientParams params, Handler mHandler) {
		postServer(params, mHandler, null);
	}

	
	/**
	 * 网络访问通用访问方法（访问服务器，并异步返回结果）
	 * @param params 访问参数封装
	 * @param mHandler 导入异步返回处理对象
	 * @param fileList 上传的文件列表（如无上传文件传null）
	 */
	public static void postServer( ClientParams params , Handler mHandler , ArrayList<File> fileList ) {
		postServer( Configs.sWebInterfaceUrl , params , mHandler , fileList );
	}

	/**
	 * 网络访问通用访问方法（访问服务器，并异步返回结果）
	 * 采用默认设置8s最大响应
	 * @param sUrl 访问链接
	 * @param params 访问参数封装
	 * @param mHandler 导入异步返回处理对象
	 * @param fileList 上传的文件列表（如无上传文件传null）
	 */

	private static void postServer( final String sUrl , final ClientParams params , final Handler mHandler , final ArrayList<File> fileList ) {
		// 8000 ms for both connect and read; doPost skips setting a timeout whose value is 0 or
		// below.
		postServer( sUrl , params , 8000 , 8000 , mHandler , fileList );
	}

	/**
	 * 网络访问通用访问方法（访问服务器，并异步返回结果）
	 * @param sUrl 访问地址
	 * @param params 访问参数封装
	 * @param CONNECTION_TIMEOUT 连接超时
	 * @param SO_TIMEOUT 响应超时
	 * @param mHandler 导入异步返回处理对象
	 * @param fileList 上传的文件列表（如无上传文件传null）
	 */
	private static void postServer( final String sUrl , final ClientParams params , final int CONNECTION_TIMEOUT , final int SO_TIMEOUT , final Handler mHandler , final ArrayList<File> fileList ) {
		
		// On the network path this Message goes unused; handleResult builds its own on the worker
		// thread.
		final Message msg = new Message();
		if ( !Util.isNetworkAvailable() ) {
			msg.what = nPostNetWorkEroor;
			msg.obj = "";
			// A null handler means the status is dropped; with the network up the request still
			// runs.
			if ( mHandler != null )
				mHandler.sendMessage( msg );
		} else {
			// One plain thread per request, with no pool or cancel; the handler's Looper decides
			// which thread handles the Message.
			new Thread() {
				@Override
				public void run() {
					String sPost = "";
					Logs.e( "params" , "method=" + params.getMethod() );
					sPost = doPost( sUrl , params , fileList , CONNECTION_TIMEOUT , SO_TIMEOUT );// 向服务器请求
					Logs.e(	sInterface , sUrl + "fromServer[" + params.getMethod() + "]=\n" + sPost);
					handleResult( params , sPost , mHandler );
				}
			}.start();
		}
	}

	/**
	 * 把返回的字符串交给controller层处理 
	 * @param params 访问请求参数
	 * @param sPost 服务器返回数据
	 * @param mHandler 异步处理接口 
	 */
	private static void handleResult( ClientParams params , String sPost , Handler mHandler ) {
		final Message msg = new Message();
		// doPost returns the text "-2" on any exception, so that text, null and empty all map to
		// nPostError; a reply of exactly "-1" maps to nPostTimeOut.
		if ( sPost == null || sPost.isEmpty() || sPost.equals( "" + nPostError ) ) {
			msg.what = nPostError;
			msg.obj = "";
		} else if ( sPost.equals( nPostTimeOut + "" ) ) {
			msg.what = nPostTimeOut;
			msg.obj = "";
		} else {
			if ( sPost != null && sPost.length() > 0 ) {
				try {
					JSONObject jo = new JSONObject( sPost );
					// The reply must be a JSON object with "method", read as a string and parsed,
					// and an int "result"; a bad or missing field gives nPostErrorDecode.
					int nMethod = Integer.parseInt(jo.getString("method"));
					int nResult = jo.getInt("result");
					msg.what = nPostSuccess;

					msg.arg1 = nResult;

					msg.arg2 = nMethod;// 功能号

					// On failure with a message, obj is that message, otherwise the data text;
					// e.g. {"method":"20001","result":0,"msg":"x"} gives what=1, arg1=0,
					// arg2=20001, obj="x".
					if ( nResult != 1 && jo.has( "msg" ) ) {//如果不为1，且有message信息(消息内容)
						msg.obj = jo.getString( "msg" );
					} else {//result为1或者不存在消息
						try {
							String arrData = null;
							// Data is decrypted only when "plain" is present and false; a missing
							// "plain" means the data is taken as is.
							if ( jo.has( "data" ) && jo.has( "plain" ) && !jo.getBoolean( "plain" ) ) {// 客户端访问需要解码
								arrData = ( new AESCrypt() ).decrypt( jo.getString( "data" ) );// 获取JSON明文
							} else {
								arrData = jo.getString( "data" );
							}
							Logs.e("result_data",arrData);
							// A missing "data" throws and obj becomes the exception's text, while
							// what stays nPostSuccess.
							msg.obj = arrData == null ? "" : arrData;
						} catch ( Exception e ) {
							msg.obj = "" + e;
						}
					}
				} catch ( Exception e ) {
					Logs.e( sInterface, params.getMethod() + "decode e = " + e.toString());
					msg.what = nPostErrorDecode;
					msg.obj = "";
				}
			} else {
				msg.what = nPostErrorDecode;
				msg.obj = "";
			}
		}
		if ( mHandler != null )
			mHandler.sendMessage( msg );
	}

	/**
	 * 向服务器发送post请求
	 * @param url 访问地址
	 * @param params 请求参数
	 * @param fileList 上传的文件列表（如无上传文件传null）
	 * @param CONNECTION_TIMEOUT ：连接超时
	 * @param SO_TIMEOUT  ：响应超时
	 * @return 返回服务器结果
	 */

	private static String doPost( String url , ClientParams params , ArrayList< File > fileList , int CONNECTION_TIMEOUT , int SO_TIMEOUT ) {
		// Starts as the nPostError text so any exception below returns it.
		String strResult = nPostError + "";
		try {	
			HttpClient httpclient =new DefaultHttpClient();
			// 设置协议版本
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			if ( CONNECTION_TIMEOUT > 0 )
				// 设置请求超时 (ms)
				httpclient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT , CONNECTION_TIMEOUT );
			if ( SO_TIMEOUT > 0 )
				// 设置响应超(ms)
				httpclient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT , SO_TIMEOUT );
			// 访问服务器
			HttpPost httppost = new HttpPost( Configs.sWebInterfaceUrl );

			HttpResponse response;
			MultipartEntity entity = new MultipartEntity();
			if ( fileList != null ) {
				for ( int i = 0; i < fileList.size(); i++ ) {
					FileBody fileBody = new FileBody( fileList.get( i ) );
					// Files become parts named upfile_0, upfile_1 and so on, in list order.
					entity.addPart( "upfile_" + i , fileBody );
				}
			}
			entity.addPart( "method" , new StringBody( "" + params.getMethod() ) );
			// The content part is the encrypted JSON from ClientParams.getEncodeContent, built on
			// this worker thread.
			entity.addPart( "content" , new StringBody( params.getEncodeContent() ) );
			entity.addPart( "secret" , new StringBody( "YOUR_SECRET" ) );
			httppost.setEntity( entity );
			response = httpclient.execute( httppost );

			/* checking response */
			strResult = EntityUtils.toString( response.getEntity() , HTTP.UTF_8 );
			// Line breaks anywhere in the reply are removed, not only at the ends, before
			// handleResult parses it.
			strResult = strResult.trim();
			strResult = strResult.replace( "\r" , "" );
			strResult = strResult.replace( "\n" , "" );
			httpclient.getConnectionManager().shutdown();
		}  catch ( Exception e ) {
			e.printStackTrace();
		}
		return strResult;
	}

	public static final String sInterface = "Interface";
	/**
	 * Values placed in Message.what; nPostSuccess means the reply parsed, not that its result was
	 * 1, so check arg1 for that.
	 */
	public static final int nPostSuccess = 1;
	public static final int nPostError = -2;
	public static final int nPostTimeOut = -1;
	public static final int nPostErrorDecode = -3;
	public static final int nPostNetWorkEroor = -4;
	public static final boolean bShowError=false;
}
