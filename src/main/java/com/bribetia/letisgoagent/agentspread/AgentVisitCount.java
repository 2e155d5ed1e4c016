/*
 * Shows visit statistics for the logged-in agent. A single SpreadCount_Agent request made in
 * onCreate fills two summary lines with monthly and daily counts and a list of individual visits.
 */
package com.bribetia.letisgoagent.agentspread;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.adapter.VisitAdapter;
import com.bribetia.letisgoagent.model.VisitModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 访问量
public class AgentVisitCount extends Activity {
	
	private ArrayList<VisitModel> list;
	private TextView text1,text2; 
	private ListView listview;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitcount);
		
		findViewById(R.id.fee_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		text1 = (TextView) findViewById(R.id.fee_total);
		text2 = (TextView) findViewById(R.id.alldeliveryfee);
		listview = (ListView) findViewById(R.id.visit_listview);
		SpreadCount();	
}
	
// 访问统计
void SpreadCount(){

	// Only the agent id is sent, so the reply covers all of that agent's visits in one response
	// with no paging.
	String method = "SpreadCount_Agent";
	StringBuffer paramBuf = new StringBuffer();
	paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
	String param = paramBuf.toString();
	HttpUtils.accessInterface(method, param, getApplicationContext(),
			new ICallBackHttp() {
				public void run(Object obj) {
					try {

						JSONObject jsonObject = new JSONObject(obj.toString());
						String status = jsonObject.getString("status");

						if ("0".equals(status)) {
							
							// Each successful reply builds a new list and a new VisitAdapter
							// instead of updating existing ones.
							list = new ArrayList<VisitModel>();
							// The keys are read exactly as the server names them. If a key is
							// missing, JSONException is thrown at that point, any summary line
							// already set stays, and the visit list is never attached.
							text1.setText("上月访问量: "+jsonObject.getString("LastMonthCount")+"\t\t本月访问量: "+jsonObject.getString("ThisMonthCunnt")+"");
							text2.setText("昨日访问量: "+jsonObject.getString("LastDayCount")+"\t\t今日访问量: "+jsonObject.getString("TodayCount")+"");
													
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								// Each visit row takes its device, address, IP address and visit
								// time from one element of "result".
								list.add(new VisitModel(jsonObject2.getString("Device"),jsonObject2.getString("Address"),jsonObject2.getString("IPAddress"),jsonObject2.getString("VisitTime")));
							}
							
							VisitAdapter adapter = new VisitAdapter(getApplicationContext(), list, listview);
							listview.setAdapter(adapter);

						} else {
							Log.d("", "获取数据失败！status = " + status);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// On a parse failure or a missing key the screen keeps whatever it showed
						// before and only a toast appears.
						Logs.p(e);
						Toast.makeText(getApplicationContext(), "网络出错",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
}

}
