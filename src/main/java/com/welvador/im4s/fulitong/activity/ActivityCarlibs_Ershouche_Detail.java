/*
 * Loads one used-car listing and shows its fields as label and value rows in a list. onCreate
 * reads the id and title from the launching Intent, shows a progress dialog and starts a worker
 * thread. The thread fetches the listing's JSON over HTTP and stores the raw bytes in a private
 * file named after the MD5 of the URL. If the network step fails for any reason, it reads that
 * cached file instead. It then fills the adapter's list and posts to mHandler, which attaches the
 * adapter on the UI thread and closes the dialog.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterCarlibsDetail;
import com.welvador.im4s.fulitong.entity.EntityCarDetailKV;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/*
 * 二手车车型详细配置、参数
 */
public class ActivityCarlibs_Ershouche_Detail extends Activity implements View.OnClickListener{

	private ListView mListView=null;
	private AdapterCarlibsDetail mAdapterCarlibsDetail=null;
	private ProgressDialog mProgressDialog=null;
	
	/**
	 * A Handler created with no Looper argument binds to the thread that builds the activity, so
	 * handleMessage runs on the UI thread. It ignores msg.what, so success (1) and parse failure
	 * (0) are handled the same way; after a failure the list shows only the rows added before the
	 * failing key.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.setAdapter(mAdapterCarlibsDetail);
			mProgressDialog.dismiss();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlibs_detail);
		
		mListView=(ListView)findViewById(R.id.carlibs_detail_listview);
		mAdapterCarlibsDetail=new AdapterCarlibsDetail(this);
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载。。。");
		
		final Intent intent=getIntent();
		final String idString=intent.getStringExtra("id");
		final String titleString=intent.getStringExtra("title");
		
		//标题
		((TextView)findViewById(R.id.nav_title)).setText(titleString);
		
		//返回按钮
		findViewById(R.id.nav_ibtn_back).setOnClickListener(this);
		
		
		// The dialog is shown before the worker starts, and only mHandler dismisses it.
		mProgressDialog.show();
		
		new Thread(){
			@Override
			public void run() {
				super.run();
				JSONObject json=null;
				// The id is inserted as text through %s, so a missing extra gives the literal
				// "null" in the query.
				final String urlString=String.format("http://www.autoportal.example/interface/ershou_interface.php?t=info&id=%s", idString);
				// The same URL always hashes to the same name, so each listing id has its own
				// cache file.
				final String cachePathString=Im4sUtil.getMD5Str(urlString)+".json";//以url地址为MD5值作为json的缓存文件存储的文件名
				FileInputStream fis=null;
				FileOutputStream fos=null;
				// This buffer is shared by the network path and the cache path, which is why the
				// fallback resets it first.
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				try {
					URL url=new URL(urlString);
					HttpURLConnection connection=(HttpURLConnection)url.openConnection();
					// The timeout comes from a string resource parsed as an integer; a non-numeric
					// value throws here and leads to the cache fallback. Only the connect timeout
					// is set.
					connection.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
					connection.setRequestMethod("GET");
					if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
						InputStream inputStream=connection.getInputStream();
						byte buffer[]=new byte[1024];
						int len=0;
						while ((len=inputStream.read(buffer))!=-1) {
							bos.write(buffer, 0, len);
						}
						inputStream.close();
						json=new JSONObject(bos.toString());
					}
					else {
						// A non-200 response is turned into an exception so that it follows the
						// same cache-fallback path as a network error.
						throw new Exception();
					}
					
					// The cache is written only after the body parsed at the JSONObject call,
					// because a JSONException there jumps straight to the outer catch. Invalid
					// JSON therefore never replaces a good cache file.
					try {//将URL请求结果作为缓存写入
						fos=openFileOutput(cachePathString, MODE_PRIVATE);
						fos.write(bos.toByteArray());
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					try {//读取缓存json
						//丢弃网络请求残留的数据
						bos.reset();
						fis=openFileInput(cachePathString);
						byte buffer[]=new byte[1024];
						int len=0;
						while ((len=fis.read(buffer))!=-1) {
							bos.write(buffer, 0, len);
						}
						// When no cache file exists, openFileInput throws and json stays null.
						json=new JSONObject(bos.toString());
						fis.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				
				// A null json or any missing key throws here, which sends message 0 and leaves the
				// rows added so far in the list.
				try {//将获取到的json数据解析到KV中
					
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车型名",json.getString("name")));
					// The price values are shown with 万 appended as the unit.
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("官方价格",json.getString("jiage")+"万"));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("★售价",json.getString("yushou_price")+"万"));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("排量",json.getString("pailiang")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车体结构",json.getString("chetijiegou")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("变速箱",json.getString("biansuxiang")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("登记日期",json.getString("dengji_date")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("发布日期",json.getString("SubmitDate")));
					
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("登记省份",json.getString("dengji_pro")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("登记城市",json.getString("dengji_city")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("行驶里程",json.getString("xingcheng")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车辆交易省份",json.getString("jiaoyi_pro")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车辆交易城市",json.getString("jiaoyi_city")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车体颜色",json.getString("color")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车辆用途",json.getString("yongtu")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("行驶证",json.getString("xingshizheng")));
					
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("登记证",json.getString("dengjizheng")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("购车发票",json.getString("gouchefapiao")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车辆购置税凭证",json.getString("gouzhishui")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车船使用税有效期",json.getString("shiyongshui")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车辆年审截止至",json.getString("nianshen")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("交强险截止至",json.getString("jiaoqiangxian")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("商业保险截止至",json.getString("shangyebaoxian")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("漆面状况",json.getString("qimian")));
					
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车身损伤状况",json.getString("cheshensunshang")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("标识",json.getString("biaoshi")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("内饰",json.getString("neishi")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("生产日期",json.getString("shengchan_date")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("简短描述",json.getString("price_info")));
					
					// The message is sent only after every row has been added, so the adapter is
					// attached with the full list.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
		
	}


	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		switch (v.getId()) {
		case R.id.nav_ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
