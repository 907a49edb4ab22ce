/*
 * Builds request URLs for the dealer web service, hashes strings to MD5 hex, and fetches images
 * and JSON arrays through a file cache in the app's private storage. Both fetchers name the cache
 * file after the MD5 of the URL, so one URL always maps to one file. Images read the cache first
 * and download on a miss. JSON goes to the network first and falls back to the cache.
 * getServiceUrl signs its request with a token made from a fixed key and the current time.
 */
package com.welvador.im4s.fulitong.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welvador.im4s.fulitong.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class Im4sUtil {

	/**
	 * Distinct int codes from -1 through 23, so any two of them can be told apart in a switch.
	 */
	public static final int MSG_TYPE_UNKNOWN = -1,MSG_TYPE_TOPIMG = 0,MSG_TYPE_NEWS = 1,MSG_TYPE_NEWS_REFRESH = 2,
			MSG_TYPE_NEWS_MORE = 3,MSG_TYPE_NEWS_DETAIL = 4,MSG_TYPE_CARLIBS = 5,MSG_TYPE_CARLIBS_REFRESH = 6,
			MSG_TYPE_CARLIBS_MORE = 7,MSG_TYPE_CARLIBS_DETAIL = 8,MSG_TYPE_MESSAGE = 9,MSG_TYPE_MESSAGE_REFRESH = 10,
			MSG_TYPE_MESSAGE_MORE = 11,MSG_TYPE_TOPIMG_REFRESH = 12,MSG_TYPE_TOPIMG_MORE = 13,MSG_TYPE_GUIDE = 14,
			MSG_USERNAME_EXISTS = 15,MSG_REGISTER_SUCCESS = 16,MSG_YUYUE_SUCCESS = 17,MSG_YUYUE_FAIL = 18,
			MSG_TELPHONE_ERROR = 19,MSG_LENGTH6_ERROR = 20,MSG_LENGTH4_ERROR = 21,MSG_CONTENT_TOO_LONG = 22,
			MSG_TYPE_SHICHENG_CHEXI = 23;
	public static final String URL_WEBSITE = "http://www.sampledealer.example/";
	public static final String URL_SINA = "http://weibo.com/sampledealer";
	public static final String URL_QZONE = "http://sampledealer.qzone.qq.com/";
	/**
	 * The templates from here on are filled with String.format: each %s accepts any argument,
	 * while each %d needs an integer type or formatting throws IllegalFormatConversionException.
	 * Arguments are inserted verbatim, so values containing spaces, & or non-ASCII text need
	 * URL-encoding first, as getServiceUrl does.
	 */
	public static final String URL_TOP_IMG = "http://api.dealerservice.example/vip/4s/app_xml/%s.xml";	
	public static final String URL_NEWS = "http://api.dealerservice.example/saleman_article_json.php?id=%s";
	public static final String URL_CARLIBS = "http://api.dealerservice.example/interface/mobile_saleman_price_new.php?t=brand&id=%s";
	public static final String URL_NEWS_DETAIL = "http://api.dealerservice.example/saleman_article_json.php?t=info&id=%s";
	public static final String URL_CARLIBS_DETAIL = "http://api.dealerservice.example/mobile_pic_json.php?t=car&id=%s";
	public static final String URL_MESSAGE = "http://api.dealerservice.example/mobile_message_list.php?id=%s&page=%d";
	/**
	 * Placeholders in order are saleman_id, Telphone, plcontent, timestam, token, type as an
	 * integer, then resdate; getServiceUrl passes its arguments in exactly this order.
	 */
	public static final String URL_SERVICE = "http://api.dealerservice.example/mobile_pj_json.php?saleman_id=%s&Telphone=%s&plcontent=%s&timestam=%s&token=%s&type=%d&resdate=%s";
	public static final String URL_SHICHENG = "http://api.dealerservice.example/mobile_pj_json.php?saleman_id=%s&username=%s&Telphone=%s&resdate=%s&timestam=%s&token=%s&type=2&car=%s";
	public static final String URL_YUYUE = "http://api.dealerservice.example/mobile_pj_json.php?saleman_id=%s&username=%s&Telphone=%s&resdate=%s&timestam=%s&token=%s&type=%s&quche=%s&carno=%s&licheng=%s&remark=%s&car=%s";
	public static final String URL_LOGIN = "http://api.dealerservice.example/exchange/login.php?username=%s&password=%s";
	public static final String URL_REGISTER = "http://api.dealerservice.example/exchange/register.php?username=%s&password=%s&salemanid=%s&name=%s&telphone=%s&car_name=%s&car_no=%s&dengji_date=%s&chejia=%s&fadongji=%s&reg_time=%d&token=%s";
	public static final String URL_GUIDE1 = "http://api.dealerservice.example/saleman_article_json.php?id=%s&typeid=6&subtype=1&page=1";
	public static final String URL_GUIDE2 = "http://api.dealerservice.example/saleman_article_json.php?id=%s&typeid=6&subtype=2&page=1";
	/**
	 * Identical template to URL_CARLIBS, so either constant builds the same request.
	 */
	public static final String URL_BRAND = "http://api.dealerservice.example/interface/mobile_saleman_price_new.php?t=brand&id=%s";
	public static final String URL_SERIES = "http://api.dealerservice.example/interface/mobile_saleman_price.php?t=saleman&sid=%s&id=%s";
	/**
	 * Takes an integer id through %d, unlike most templates here, which take strings.
	 */
	public static final String URL_SHICHENG_CHEXI = "http://api.dealerservice.example/interface/SalemanPriceCar.php?id=%d";
	public static final String URL_OLDCAR = "http://api.dealerservice.example/interface/ershou_interface.php?t=list&id=%s"; // 旧车
	public static final String OLDCAR_INFO = "http://api.dealerservice.example/interface/ershou_interface.php?t=info&id=%s"; // 旧车
	public static final String URL_WEIZHANG = "http://api.dealerservice.example/interface/UserWeiZhangApi.php?token=%s&time=%s&car_no=%s&telphone=%s&chejia=%s&fadongji=%s&salemanid=%s"; // 违章查询
	public static final String MAIN_PAGER_NEWS = "http://api.dealerservice.example/vip/4s/app_xml/start_%s.xml";  // 主界面 载入页
	public static final String URL_XUBAO = "http://api.dealerservice.example/interface/UserInsuranceApi.php?time=%s&token=%s&username=%s&telphone=%s&brand=%s&car_name=%s&dengji=%s&chejia=%s&fadongji=%s&car_no=%s&salemanid=%s"; // 续保接口
	public static final String SEARCH_PHONE = "http://api.dealerservice.example/interface/yuyue_interface.php?telphone=%s"; // 查询预约进度
	public static final String URL_HUODONG = "http://api.dealerservice.example/saleman_article_json.php?id=%s&typeid=%d";
	public static final String URL_ERSHOUCHE = "http://api.dealerservice.example/interface/UserErshouApi.php?time=%s&token=%s&username=%s&telphone=%s&brand=%s&car_name=%s&dengji=%s&color=%s&gongli=%s&peizhi=%s&salemanid=%s"; // 二手车卖车
	public static final String URL_TOUSU = "http://api.dealerservice.example/interface/UserTouSuApi.php?time=%s&token=%s&username=%s&telphone=%s&msg=%s&salemanid=%s";
	public static final String SERVICEMESSAGE = "http://api.dealerservice.example/interface/salemanSendMsg.php?id=%s"; // 服务通知接口
	public static final String RONGYU = "http://api.dealerservice.example/interface/rongyu_interface.php?id=%d"; // 荣誉接口
	
	/**
	 * This builder and the ones below each format one template with the given id, which is
	 * inserted without encoding.
	 */
	public static String getTopImgUrl(String salerid){
		return String.format(URL_TOP_IMG, salerid);
	}
	public static String getNewsUrl(String salerid){
		return String.format(URL_NEWS, salerid);
	}
	public static String getCarlibsUrl(String salerid){
		return String.format(URL_CARLIBS, salerid);
	}
	public static String getNewsDetailUrl(String id){
		return String.format(URL_NEWS_DETAIL, id);
	}
	public static String getCarDetailUrl(String id){
		return String.format(URL_CARLIBS_DETAIL, id);
	}
	public static String getMessageUrl(String salerid,int page){
		return String.format(URL_MESSAGE, salerid,page);
	}
	public static String getServiceUrl(String salerid,int type,String name,String tel,String date,String content){
		final String salerkey = "SALER_KEY_PLACEHOLDER";
		// Unix time in whole seconds as decimal text, e.g. 12345678 ms gives "12345". The token is
		// the MD5 hex of the fixed key followed by this same timestamp, so both come from one
		// clock reading.
		String timestamp = String.format("%d",System.currentTimeMillis()/1000);
		// tel, content and date are URL-encoded because they can hold free text; salerid goes in
		// raw.
		return String.format(URL_SERVICE, salerid,URLEncoder.encode(tel),URLEncoder.encode(content),timestamp,getMD5Str(salerkey+timestamp),type,URLEncoder.encode(date));
	}
	/**
	 * Hashes the UTF-8 bytes of str with MD5 and returns 32 lowercase hex characters, two per
	 * digest byte.
	 */
	public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (Exception e) {
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so bytes below 0x10 get a "0" prefix: 0x0A
            // gives "0a" rather than "a". The 0xFF mask makes negative bytes positive, so -16
            // gives "f0" rather than "fffffff0".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }
	
	/*
	 * 由URL获得Drawable，先通过MD5加密URL生成缓存文件名，在其内部存储器中读取，
	 * 如果读取不成功，再通过URL远程读取。
	 */
	public static Drawable getDrawable(Context context, String urlString){
		Drawable drawable = null;
		// The .img extension keeps these files apart from the .json files that getJSONArray writes
		// under the same MD5 naming.
		String cachePathString = getMD5Str(urlString)+".img";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {  
            // A missing cache file throws FileNotFoundException, which sends control to the
            // download branch below.
            FileInputStream fis = context.openFileInput(cachePathString);
            byte[] buffer = new byte[1024];  
            int len;  
            while((len=fis.read(buffer))!=-1){  
                baos.write(buffer,0,len);  
            }  
            fis.close();
            drawable = Drawable.createFromStream(new ByteArrayInputStream(baos.toByteArray()), null);
        } catch (Exception e) {  
            e.printStackTrace();
            // 无缓存文件时，尝试远程下载
            baos.reset();
            // The buffer was reset just above so that bytes from a partly read cache file are not
            // mixed into the download.
            try {  
                InputStream is = new URL(urlString).openStream();  
                try {
                    byte[] buffer = new byte[1024];  
                    int len;  
                    while((len=is.read(buffer))!=-1){  
                        baos.write(buffer,0,len);  
                    }  
                } finally {
                    // Closing in finally releases the connection stream even when a read fails
                    // midway.
                    is.close();
                }
                // The whole download is held in memory so the same bytes can be written to the
                // cache and also decoded.
                InputStream isCache = new ByteArrayInputStream(baos.toByteArray());
                //缓存下载的图片文件
				FileOutputStream fos=context.openFileOutput(cachePathString, Context.MODE_PRIVATE);
				// The cache is written before decoding, so later calls read these bytes from the
				// file instead of downloading them again.
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				drawable = Drawable.createFromStream(isCache, null);
				isCache.close();
            } catch (Exception e2) {  
                
            }
        }
		// Null when both the cache read and the download fail. A failed cache write also lands in
		// the inner catch before the decode, so the result is null even though the download itself
		// succeeded.
		return drawable;
	}
	/*
	 * 由URL获得JSON数组：成功时以URL的MD5值为文件名缓存，网络失败时改用本地缓存，都失败时返回null。
	 */
	public static JSONArray getJSONArray(Context context, String urlString) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			// R.string.http_timeout must hold an integer string, used as the connect timeout in
			// milliseconds. A non-number throws NumberFormatException, which falls back to the
			// cache like any other failure.
			conn.setConnectTimeout(Integer.valueOf(context.getString(R.string.http_timeout)));
			// Any status other than 200 counts as a network failure, so the cached copy is used
			// instead.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException();
			}
			String json = readString(conn.getInputStream());
			// Parsing comes before the cache write, so a response that is not a JSON array throws
			// here and never replaces an earlier cached copy.
			JSONArray array = new JSONArray(json);
			// This name must match the one getCachedJSONArray opens, the MD5 of the URL plus
			// .json. Each successful fetch overwrites the previous copy.
			FileOutputStream fos = context.openFileOutput(getMD5Str(urlString) + ".json", Context.MODE_PRIVATE);
			fos.write(json.getBytes("UTF-8"));
			fos.close();
			return array;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns the last successful response for this URL, or null if there is none.
			return getCachedJSONArray(context, urlString);
		}
	}
	/** 读取该URL的本地缓存，没有缓存时返回null */
	public static JSONArray getCachedJSONArray(Context context, String urlString) {
		try {
			// A cached file that no longer parses as a JSON array also yields null.
			return new JSONArray(readString(context.openFileInput(getMD5Str(urlString) + ".json")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Buffers the whole stream and decodes it once as UTF-8, so multi-byte characters split across
	 * 1024-byte reads stay intact. The stream is closed after a full read.
	 */
	private static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		return baos.toString("UTF-8");
	}
	/**系统当前时间*/
	public static String getSystemTime(){
		// Uses the default time zone, giving a four-digit year, two-digit month and two-digit day
		// joined by hyphens.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
