/*
 * Shows visit statistics for the logged-in agent from the SpreadCount service. onCreate binds the
 * views and sends a single request, and nothing refreshes it afterwards. A successful response
 * fills two summary lines with monthly and daily counts and fills the list with one record per
 * visit. Any other status, or a parse error, shows a network error toast.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class VisitCount extends Activity {
	private ArrayList<VisitModel> list;
	private TextView text1, text2;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitcount);
		findViewById(R.id.fee_detail_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		text1 = (TextView) findViewById(R.id.fee_total);
		text2 = (TextView) findViewById(R.id.alldeliveryfee);
		listview = (ListView) findViewById(R.id.visit_listview);
		SpreadCount();
	}

	// 数据请求
	void SpreadCount() {
		String method = "SpreadCount";// 功能函数名
		StringBuffer paramBuf = new StringBuffer();
		// 加入参数
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					@Override
					public void run(Object obj) {
						try {
							JSONObject jo = new JSONObject(obj.toString());
							String status = jo.getString("status");
							if ("0".equals(status)) {
								// Each successful response builds a new list and a new adapter
								// rather than updating existing ones.
								list = new ArrayList<VisitModel>();
								// The summary lines are filled before the visit records are
								// parsed. If a record lacks one of its four keys, the counts are
								// still shown, the list keeps its previous adapter, and the catch
								// shows the error toast.
								text1.setText("上月访问量: "
										+ jo.getString("LastMonthCount")
										+ "\t\t本月访问量: "
										+ jo.getString("ThisMonthCunnt"));
								text2.setText("昨日访问量: "
										+ jo.getString("LastDayCount")
										+ "\t\t今日访问量: "
										+ jo.getString("TodayCount"));
								JSONArray ja = jo.getJSONArray("result");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jsonObject = ja.getJSONObject(i);
									list.add(new VisitModel(jsonObject
											.getString("Device"), jsonObject
											.getString("Address"), jsonObject
											.getString("IPAddress"),
											jsonObject.getString("VisitTime")));
								}
								VisitAdapter adapter = new VisitAdapter(
										getApplicationContext(), list, listview);
								listview.setAdapter(adapter);
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

}
