/*
 * Shows a menu of online functions built from a cached JSON string and opens the chosen item's URL
 * in WebViewActivity once the user holds a security token. onCreate returns right after the layout
 * and status bar when Utility.appIsLocked is true, leaving the list and buttons without handlers.
 * Otherwise it renders any cached data through refreshUI and wires the bottom buttons, each
 * finishing this screen before starting the next.
 */
package com.dorlevel.jkka.personCert;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.arcsoft.arcface.activity.FaceChooseActivity;
import com.dorlevel.jkka.R;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.startup.UserManage;
import com.dorlevel.jkka.util.StatusBarUtil;
import com.dorlevel.jkka.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineNavigationActivity extends AppCompatActivity {

	/**
	 * Declared but never filled; refreshUI builds its own list for the adapter.
	 */
	private List<Map<String, Object>> mData;

	private Handler handler;
	private ListView app_lst_view = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_navigation);
        StatusBarUtil.setColor(OnlineNavigationActivity.this, getResources().getColor(R.color.cpb_blue), 1);
		
		if(Utility.appIsLocked(OnlineNavigationActivity.this)){
			return ;
		}
		
		app_lst_view = (ListView)findViewById(R.id.lst_online_navigation);
		
		//判断本地是否有缓存数据/默认查询参数
		String str_nav_item_data = AppConfigCache.getNav_item(getApplicationContext());
		// With an empty cache, refreshUI is skipped, so the list gets neither an adapter nor a
		// click listener.
		if (!TextUtils.isEmpty(str_nav_item_data)) {
			refreshUI(str_nav_item_data);
		}
		
		//人脸注册
		Button btn_nav1 = (Button) findViewById(R.id.btn_nav1);
		btn_nav1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), FaceChooseActivity.class);
				finish();
				startActivity(intent);
			}
		});
		
		//我的暂存
		Button btn_nav2 = (Button) findViewById(R.id.btn_nav2);
		btn_nav2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent intent = new Intent(getApplicationContext(), LocaldataListActivity.class);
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
	}
		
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
	 * Expects an object with an items array and builds one map per item with icon, title,
	 * fun_version, description and url keys for SimpleAdapter. A missing items array or any other
	 * parse failure is printed and leaves the list empty, but the adapter and click listener are
	 * still set.
	 */
	private void refreshUI(String update_data) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		try {
			new JSONObject(update_data);
			JSONArray jsonArray_items = 
					new JSONObject(update_data).optJSONArray("items");
			
			// All five arrays are sized to the item count, so the second loop can pair entry i
			// across them.
			int item_size = jsonArray_items.length();
			
			int[] icon = new int[item_size];
			String[] title = new String[item_size];
			String[] descript = new String[item_size];
			String[] fun_version = new String[item_size];
			String[] url = new String[item_size];
			
			// 未知的picid沿用上一项的图标
			int icon_id = R.drawable.icon4;
			for (int i = 0; i < item_size; i++) {
				
				title[i] = jsonArray_items.optJSONObject(i).optString("title");
				descript[i] = jsonArray_items.optJSONObject(i).optString("descript");
				fun_version[i] = jsonArray_items.optJSONObject(i).optString("fun_version");
				
				String picid = jsonArray_items.optJSONObject(i).optString("picid");
				// For example, picids "2" then "9" give icon5 twice, and a first item with an
				// unknown picid starts from icon4.
				switch (picid) {
					case "1":
						icon_id = R.drawable.icon4;
						break;
					case "2":
						icon_id = R.drawable.icon5;
						break;
				}
				icon[i] = icon_id;
				
				url[i] = jsonArray_items.optJSONObject(i).optString("url");
			}	
			
			for (int i = 0; i < item_size; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", icon[i]);
				map.put("title", title[i]);
				map.put("fun_version", fun_version[i]);
				map.put("description", descript[i]);
				map.put("url", url[i]);
				list.add(map);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
			
		// The four keys map in order onto the four view ids; url stays in each map unshown so the
		// click handler can read it.
		String[] from = new String[]{"icon","title","fun_version","description"};
		SimpleAdapter adapter = 
				new SimpleAdapter(
						this,
						list, 
						R.layout.item_online_navigation, 
						from, 
						new int[]{
								R.id.img_function_icon, 
								R.id.txt_function_name, 
								R.id.txt_function_version, 
								R.id.txt_function_descript
						});
		app_lst_view.setAdapter(adapter);
		
		// An empty security token sends the user to login with request code 9981 and no page
		// opens.
		app_lst_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String str_security_token = UserManage.getUserInfo(getApplicationContext()).getSecurityUToken();
				
				if (TextUtils.isEmpty(str_security_token)) {
					//跳转到登录页面
					UserManage.jumpLogin(OnlineNavigationActivity.this, 9981);
				}else {
					// getItemAtPosition returns the map built above, whose url is passed as
					// intent_requestURL; this screen finishes only after the web view is started.
					String item_url = (String) ((HashMap<String, Object>)parent.getItemAtPosition(position)).get("url");
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					Bundle b = new Bundle();
					b.putString("intent_requestURL", item_url);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	
}
