/*
 * Lists the records held in the local T_JKK_XX table and tags each row with labels read from its
 * JSON content. From the list the user can open a record for follow-up, delete one, or upload the
 * whole database file to object storage. onCreate loads the rows through getData into mData;
 * MyAdapter renders mData and deleteItem edits it, and both onCreate and deleteItem reset the
 * cached full flag from the row count. Upload goes from the button through login, network and
 * record-count checks to uplodDbFile, which builds the progress dialog and the OSS service before
 * starting the asynchronous put. Each bottom navigation button finishes this screen before opening
 * the next.
 */
package com.dorlevel.jkka.personCert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.oss.app.OssService;
import com.alibaba.oss.app.UIDisplayer;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.arcsoft.arcface.activity.FaceChooseActivity;
import com.dorlevel.jkka.R;
import com.dorlevel.jkka.crash.GlobalVariable4Shualian;
import com.dorlevel.jkka.sqlite.DatabaseHelper;
import com.dorlevel.jkka.sqlite.LocalDB;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.startup.UserManage;
import com.dorlevel.jkka.util.LableUtil;
import com.dorlevel.jkka.util.NetUtil;
import com.dorlevel.jkka.util.StatusBarUtil;
import com.dorlevel.jkka.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocaldataListActivity extends Activity{

	private TextView bar_title;
	MyAdapter adapter = null;
	/**
	 * One map per T_JKK_XX row, with keys xingming, sfz, x_date and id, plus is_gxy_suifang,
	 * is_tnb_suifang and xiangshidu when the content JSON parses; the adapter reads it and
	 * deleteItem removes from it.
	 */
	private List<Map<String, String>> mData;
	private ListView app_lst_view;
	/**
	 * Absolute path of the JKK database file, set in onCreate and handed to the upload as the
	 * local file to send.
	 */
	private String localdb_jkk_filepath = "";
	private Button btn_upload;

	/**
	 * Rebuilt by initDialog on each upload and passed to a new UIDisplayer together with
	 * btn_upload.
	 */
	private ProgressDialog mProgress;
	private OssService mService;
	private UIDisplayer mUIDisplayer;
	private String oss_endpoint = "http://img-cn-shenzhen.aliyuncs.com";
	private String bucket_name = "ggws-shualian-app";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localdata_list);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.cpb_blue), 1);
		
		// getDatabasePath only builds the path under the app's database directory; it does not
		// open or create the file.
		localdb_jkk_filepath = this.getApplicationContext().getDatabasePath("JKK").getAbsolutePath();
		app_lst_view = (ListView) findViewById(R.id.app_lst_view);
		bar_title = (TextView) findViewById(R.id.txt_localdata_count);

		mData = getData(getApplicationContext());  
		
		
		//设置本地数据库是否满的标志
        if (mData.size()>=50) {
        	// Reached at 50 or more rows, so 50 rows store "1" and 49 store "0" in the else
        	// branch; deleteItem repeats the same check after each delete.
        	AppConfigCache.setSqlite_Is_Full(getApplicationContext(), "1");
		}
        else {
        	AppConfigCache.setSqlite_Is_Full(getApplicationContext(), "0");
		}
		
		adapter = new MyAdapter(this);
	    
		app_lst_view.setAdapter(adapter); 
		
		
        //状态栏总暂存的记录数量
		bar_title.setText("暂存数据："+Integer.toString(mData.size()) +" 条");
		
		
		app_lst_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// xx_id is the row text that getView fills with the record id, so the follow-up
				// screen receives the id as a string, with DIRECTION naming this screen as the
				// caller.
				TextView idView = (TextView) view.findViewById(R.id.xx_id);
				Intent intent = new Intent();
				intent.putExtra("LOCALDB_RECORD_ID", idView.getText().toString());
				intent.putExtra("DIRECTION", "LocaldataListActivity");
				intent.setClass(getApplicationContext(), SuiFangActivity.class);
				// finish runs before startActivity here and in each navigation button, so this
				// list is not kept behind the next screen.
				finish();
				startActivity(intent); 
			}
		});
		
		//人脸注册
		Button btn_nav1 = (Button) findViewById(R.id.btn_nav1);
		btn_nav1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), FaceChooseActivity.class);
				finish();
				startActivity(intent);
			}
		});
		
		//网上办件
		Button btn_nav3 = (Button) findViewById(R.id.btn_nav3);
		btn_nav3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent intent = new Intent(getApplicationContext(), OnlineNavigationActivity.class);
				finish();
				startActivity(intent);

				
			}
		});
		
		//应用设置
		Button btn_nav4 = (Button) findViewById(R.id.btn_nav4);
		btn_nav4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
				finish();
				startActivity(intent);

			}
		});
		
        //测试
		Button btn_test = (Button) findViewById(R.id.btn_test);
		// The test button is hidden and never given a listener.
		btn_test.setVisibility(View.GONE);
		
		//上传数据库文件到OSS
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// Declared final because the confirm listener of the WIFI dialog reads it later.
				final String str_userid = UserManage.getUserInfo(getApplicationContext()).getUserId();
				
				// An empty user id sends the user to login with request code 9981 and no upload
				// starts.
				if (TextUtils.isEmpty(str_userid)) {
					//跳转到登录页面
					UserManage.jumpLogin(LocaldataListActivity.this, 9981);
					
				}else {
					
					// Only a result of 1 counts as a usable connection; any other value ends the
					// click with a toast.
					int net_type = NetUtil.isNetworkAvailable(getApplicationContext());
					
					if (net_type!=1) {
						Toast.makeText(LocaldataListActivity.this, "无可用的网络连接！", Toast.LENGTH_SHORT).show();
					}else {
						
						// The count is read from LocalDB at click time rather than taken from
						// mData.
						int record_count = LocalDB.getRecordCount(getApplicationContext());
						//没有需要上传的记录
						if (0==record_count) {
							Toast.makeText(LocaldataListActivity.this, "无需要上传的数据！", Toast.LENGTH_SHORT).show();
							
						}else {
							
							// Any status other than 1 is treated as not WIFI and asks first;
							// cancel just closes the dialog, while confirm starts the same upload
							// as the direct branch below.
							if (NetUtil.getNetWorkStatus(getApplicationContext())!=1) {
								new AlertDialog.Builder(LocaldataListActivity.this).setTitle("暂存数据上传")
								.setMessage("当前网络不是WIFI，是否继续上传！")
								.setCancelable(false)
								.setNegativeButton("取消", 
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												uplodDbFile(str_userid);
												dialog.dismiss();
											}
										}).create().show();
							}else {
								uplodDbFile(str_userid);
							}
						}
						
					}
				}	          
			}
		});
		
		
	}
	
	/**
	 * Forces the font scale back to 1 whenever resources are read, so text sizes ignore the system
	 * font-size setting; the current Configuration is edited in place and written back through
	 * updateConfiguration.
	 */
	@Override  
	public Resources getResources() {  
		Resources res = super.getResources();    
		if (res != null) {  
			if (res.getConfiguration().fontScale != 1) {//非默认值    
				Configuration newConfig = res.getConfiguration(); 
				newConfig.fontScale = 1;  //设置默认  
				res.updateConfiguration(newConfig, res.getDisplayMetrics());  
			}  
		}    
		return res;  
	}  

	/**
	 * Names the object as userid_time_uuid, so repeated uploads by one user get distinct keys. It
	 * then wires a fresh dialog, displayer and OSS service, hides the upload button and stops list
	 * items taking focus before the put starts.
	 */
	private void uplodDbFile(String str_userid) {
		//构造object名称
		String obj_name_local = str_userid+"_"+Utility.nameByTime()+"_"+Utility.nameByUUID() ;
		
		// Must run before the UIDisplayer is built, because the displayer takes mProgress.
		initDialog();
		mUIDisplayer = new UIDisplayer(mProgress, btn_upload, LocaldataListActivity.this);
		mService = initOSS(oss_endpoint, bucket_name, mUIDisplayer, obj_name_local);

		btn_upload.setVisibility(View.GONE);
		//暂存列表 不能获得焦点
		app_lst_view.setItemsCanFocus(false);
		// The database file goes through asyncPutImage with the object name as key and the JKK
		// path as the local file.
		mService.asyncPutImage(obj_name_local, localdb_jkk_filepath);
	}
	
	/**
	 * 初始化OSS服务
	 * @return
	 */
	public OssService initOSS(String endpoint,String bucketName,UIDisplayer displayer,String objectName) {
		

		// The credentials URL is the getUrl6 address with action=ossauth and the object name
		// appended, so each token request names the object to be written; the provider fetches key
		// id, secret and security token from it.
		String urls6 = GlobalVariable4Shualian.getInstance().getUrl6();
		String stsServer =  urls6+"?action=ossauth&data="+ objectName;
		
		//该种方式由sts服务透出AccessKeyId, AccessKeySecret,SecurityToken
		OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);

		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15*1000); // 连接超时15秒
		conf.setSocketTimeout(15*1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		
		OSSClient ossclient = new OSSClient(getApplicationContext(), endpoint,
				credentialProvider,conf);

		// Turns on the SDK's log output for the whole process.
		OSSLog.enableLog();

		return new OssService(ossclient, bucketName, displayer);
	}
	
	/**
	 * Configures a horizontal, non-dismissable-by-touch progress dialog; create builds it without
	 * showing it.
	 */
	private void initDialog() {
		mProgress = new ProgressDialog(this);
		mProgress.setIcon(R.drawable.app_ys);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setTitle("数据上传...");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.create();
	}

	/**
	 * Static and takes a Context, so it needs no activity instance. It opens its own readable
	 * database, closes it in finally, and returns the rows read so far when an SQLException is
	 * caught.
	 */
	public static List<Map<String, String>> getData(Context context){  
		List<Map<String, String>> lst = new ArrayList<Map<String, String>>();  
		DatabaseHelper dbHelper = new DatabaseHelper(context);

		SQLiteDatabase  db = dbHelper.getReadableDatabase();
		try {

			// No filter, order or limit, so every row comes back in the table's default order.
			String str_sql = "select id,x_date,xm,sfz,content from T_JKK_XX  ";
			Cursor cursor = db.rawQuery(str_sql, null);
            while (cursor.moveToNext()) {  
            	
            	Map<String, String> map = new HashMap<String, String>();  
            	map.put("xingming", cursor.getString(cursor.getColumnIndex("xm")));  
            	map.put("sfz", cursor.getString(cursor.getColumnIndex("sfz")));
            	map.put("x_date", cursor.getString(cursor.getColumnIndex("x_date"))); 
            	map.put("id", cursor.getString(cursor.getColumnIndex("id"))); 
            	// Content that is null or not valid JSON only skips the three extra keys and the
            	// row is still added; getView then sees null, giving such a row the 面访成功 label and
            	// no follow-up label.
            	try {
            		
            		String content = cursor.getString(cursor.getColumnIndex("content"));
					JSONObject contentJson = new JSONObject(content);
					// optString yields an empty string for a missing key, so an absent status is
					// stored as "" rather than null.
					String gxysfInfo_status = contentJson.optString("gxysfInfo_status");
					String tnbsfInfo_status = contentJson.optString("tnbsfInfo_status");
					
					String xiangshidu = contentJson.optString("xiangshidu");
					
					//随访状态
					map.put("is_gxy_suifang", gxysfInfo_status); 
					map.put("is_tnb_suifang", tnbsfInfo_status);
					
					//人脸比对相似度
					map.put("xiangshidu", xiangshidu);
					
				} catch (Exception e) {
				}
            	
                lst.add(map);  
            }  
			
            cursor.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
        	
		return lst; 
	} 
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public final class ViewHolder{
		public TextView title;
		public TextView xx_date;
		public TextView xx_id;
		public ImageView btnDelete;
		public LinearLayout ll_localdb_label;
		public TextView txt_localdb_person_att;
	}
	
	/**
	 * Adapter over the outer mData; getItem returns the row map and the item id is just the
	 * position.
	 */
	public class MyAdapter extends BaseAdapter {
		
		private Context mContext;
		/**
		 * One holder field is shared by all calls; getView reassigns it from the new or recycled
		 * row before any use.
		 */
		private ViewHolder holder = null;
		
		public MyAdapter(Context context) {
			this.mContext = context;
		}        

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				holder=new ViewHolder();  
				// Inflated with a null parent, so the item root's layout params are not resolved
				// against the ListView.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_localdata, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.qyga_name);
				holder.xx_date = (TextView)convertView.findViewById(R.id.xx_date);
				holder.xx_id = (TextView)convertView.findViewById(R.id.xx_id);
				holder.btnDelete = (ImageView)convertView.findViewById(R.id.btnDelete);
                holder.ll_localdb_label = (LinearLayout) convertView.findViewById(R.id.ll_localdb_label);
                holder.txt_localdb_person_att = (TextView) convertView.findViewById(R.id.txt_localdb_person_att);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// A recycled row still shows the record it held before, so it is filled on every call
			// and its label row emptied first.
			holder.ll_localdb_label.removeAllViews();
			// The title shows name and ID number separated by one space.
			String xingming = mData.get(position).get("xingming").toString();
			String sfz = mData.get(position).get("sfz").toString();
			holder.title.setText(xingming +" "+sfz);
			holder.xx_date.setText(mData.get(position).get("x_date").toString());
			holder.xx_id.setText(mData.get(position).get("id").toString());

			String xiangshidufen = mData.get(position).get("xiangshidu");
			// Only exactly "-2" marks the face comparison as pending; any other value, including
			// "" or null, shows the success label.
			if ("-2".equals(xiangshidufen)) {
				
				LableUtil.addLable(mContext, holder.ll_localdb_label, "面访待核", "#c0c0c0", 4);
			}else {
				LableUtil.addLable(mContext, holder.ll_localdb_label, "面访成功", "#FF4081", 4);
			}
			
			//高血压随访标签
			String is_gxy = mData.get(position).get("is_gxy_suifang");
		    if ("1".equals(is_gxy)){
		    	LableUtil.addLable(mContext, holder.ll_localdb_label, "高访", "#FF4081", 2);
			}
		    
		    //糖尿病随访标签
			String is_tnb = mData.get(position).get("is_tnb_suifang");
		    if ("1".equals(is_tnb)){
		    	LableUtil.addLable(mContext, holder.ll_localdb_label, "糖访", "#FF4081", 2);
			}
		    // 无访 needs both statuses to be exactly "0"; for example "1" and "0" give only 高访, and
		    // "" on either side adds none of the three follow-up labels.
		    if ("0".equals(is_gxy)&&"0".equals(is_tnb)) {
		    	LableUtil.addLable(mContext, holder.ll_localdb_label, "无访", "#c0c0c0", 2);
			}
			
			// A listener is set on every bind, so a recycled row's delete button carries the
			// position it now shows.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteItem(position);
				}
			});
			return convertView;
		}
	
	}
	
	/**
	 * After confirmation, deletes the row with this position's id from T_JKK_XX. It then removes
	 * the entry from mData and updates the count text and the full flag. A failed delete shows a
	 * toast and keeps the entry.
	 */
	public void deleteItem(final int position){
        // The confirm dialog has no explicit cancelable setting, so dismissing it without a button
        // leaves the record untouched.
        new AlertDialog.Builder(LocaldataListActivity.this).setTitle("我的提示").setMessage("确定要删除吗？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        		SQLiteDatabase  db = dbHelper.getReadableDatabase();
        		try {

        			String str_sql_delete = "delete from T_JKK_XX  where id = ?";
        			db.execSQL(str_sql_delete, 
        					new String[]{mData.get(position).get("id").toString()});
        			
        		} catch (Exception e) {
        			e.printStackTrace();
        			Toast.makeText(LocaldataListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
        			return;
        		} finally{
        			db.close();
        			dbHelper.close();
        		}
            	
            	// Removal by index shifts later rows up; the adapter is notified and set again so
            	// every row rebinds with its new position.
            	mData.remove(position); 
				adapter.notifyDataSetChanged();
				app_lst_view.setAdapter(adapter);
				bar_title.setText("暂存数据："+Integer.toString(mData.size()) +" 条");
				
				//设置本地数据库是否满的标志
                if (mData.size()>=50) {
                	AppConfigCache.setSqlite_Is_Full(getApplicationContext(), "1");
				}
                else {
                	AppConfigCache.setSqlite_Is_Full(getApplicationContext(), "0");
				}
                
            	dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        }).show();
	}
	
	
	
	 /**
	  * Back opens an exit prompt; confirming finishes the activity and then ends the whole process
	  * through System.exit and killProcess, while the no button only closes the prompt.
	  */
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  if (keyCode == KeyEvent.KEYCODE_BACK) { 
	  
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   builder.setTitle(R.string.tc).setIcon(R.drawable.app_ys);
	   builder.setPositiveButton(getResources().getString(R.string.yes),
	     new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(
	        DialogInterface dialog, int which) {
	    	LocaldataListActivity.this.finish();
	    	System.exit(0);
	    	android.os.Process.killProcess(android.os.Process.myPid()); 

	      }
	     }).setNegativeButton(getResources().getString(R.string.no),null);
	   builder.create().show();
	  
	  }
	  return false;
	 }

	/**
	 * Empties the row list when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData.clear();
	}
}
