/*
 * Lets the agent search either their users or their sub-agents and lists the matches page by page.
 * The "from" extra fixes which endpoint the whole activity uses; the search button, pull-down and
 * pull-up all route to GetMyUser or GetMyAgent through the shared page field. Each request shows
 * the wait dialog and sends the page and query through HttpUtils; on success the callback fills
 * list or list2 and records hasNext. The handler then attaches a fresh adapter for the matching
 * list.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.common.util.Tools;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.adapter.AgentAdapter;
import com.bribetia.letisgoagent.adapter.GeustAdapter;
import com.bribetia.letisgoagent.model.AgentModel;
import com.bribetia.letisgoagent.model.GuestModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView listview;
	GeustAdapter adapter1;
	AgentAdapter adapter2;
	private Context context = this;
	private CustomDialog mCustomDialog;
	String from = "";
	EditText edit;
	/**
	 * Rows for user searches; cleared when a page-1 reply arrives and appended to for later pages.
	 */
	private ArrayList<GuestModel> list = new ArrayList<GuestModel>();
	private ArrayList<AgentModel> list2 = new ArrayList<AgentModel>();
	PullToRefreshView mPullToRefreshView;
	/**
	 * One-based page number sent to the server; reset to 1 by a new search or pull-down, increased
	 * by pull-up.
	 */
	int page = 1;
	/**
	 * Holds the server's hasNext from the last successful reply; only "1" lets pull-up load
	 * another page, so before any search the empty start value blocks it.
	 */
	private String hasNext = "";
	/**
	 * Created during field initialization on the thread that builds the activity, so handleMessage
	 * runs on the main looper and may set the ListView adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message builds a new adapter over the current list instead of reusing the old
			// one; message 0 is for users and message 1 is for agents.
			if (msg.what == 0) {
				adapter1 = new GeustAdapter(getApplicationContext(), list,
						listview);
				listview.setAdapter(adapter1);
			}
			if (msg.what == 1) {
				adapter2 = new AgentAdapter(getApplicationContext(), list2,
						listview);
				listview.setAdapter(adapter2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		findViewById(R.id.search_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SearchActivity.this.finish();
					}
				});
		listview = (ListView) this.findViewById(R.id.guest_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		from = this.getIntent().getExtras().getString("from");
		edit = (EditText) findViewById(R.id.search_edit111);
		findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// An empty query is rejected with a toast and no request is sent;
						// whitespace-only text still passes this check.
						if (edit.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "请输入查询内容",
									Toast.LENGTH_SHORT).show();
						} else {
							// The "from" extra picks the endpoint: "GetMyUser" searches users and
							// any other value searches agents. It must be non-null, or equals
							// throws.
							// A new query starts again at page 1.
							page = 1;
							if (from.equals("GetMyUser")) {
								GetMyUser();
							} else {
								GetMyAgent();
							}
						}
					}
				});

	}

	/** 上拉加载下一页 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms, then completes the footer animation whether or not a page was requested.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasNext.equals("1")) {
					// Advances before the request, e.g. page 2 becomes 3, so the callback sees
					// page != 1 and appends instead of clearing.
					page = page + 1;
					if (from.equals("GetMyUser")) {
						GetMyUser();
					} else {
						GetMyAgent();
					}
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/** 顶部显示刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
				// Pull-down reloads from page 1 using the current text in the box, so the callback
				// clears the list before refilling it.
				page = 1;
				if (from.equals("GetMyUser")) {
					GetMyUser();
				} else {
					GetMyAgent();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	void GetMyUser() {
		showProgressDialog();
		String method = "GetMyUser";

		/** 获取参数 */
		StringBuffer paramBuf = new StringBuffer();
		// Builds a query string that starts with "&", e.g. "&AgentID=12&page=1&username=abc",
		// which HttpUtils receives together with the method name.
		paramBuf.append("&").append(
				"AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		try {
			// The query is URL-encoded as UTF-8, so a space becomes "+" and non-ASCII text becomes
			// %XX escapes.
			paramBuf.append("&").append(
					"username="
							+ URLEncoder.encode(
									Tools.replaceString(edit.getText()
											.toString()), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param,
				getApplicationContext(), new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj
									.toString());
							String status = jsonObject.getString("status");
							// Only status "0" counts as success; any other status shows the
							// server's "result" text in a toast.
							if ("0".equals(status)) {// 获取数据成功
								// page is read when the reply arrives, not when the request was
								// sent.
								if (page == 1) {
									list.clear();
								}
								// 消除全屏等待循坏，显示数据
								dismissProgressDialog();
								// Expects result.Child to be an array of objects; a missing key
								// throws JSONException, which the catch below reports as a network
								// error.
								JSONArray jsonArray = jsonObject
										.getJSONObject("result")
										.getJSONArray("Child");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject3 = jsonArray
											.getJSONObject(i);
									list.add(new GuestModel(jsonObject3
											.getString("ChildUserID"),
											jsonObject3.getString("NickName"),
											jsonObject3.getString("UserName"),
											jsonObject3.getString("RegDate"),
											jsonObject3
													.getString("ProvinceID"),
											jsonObject3
													.getString("CityID"),
											jsonObject3
													.getString("RegionID"),
											jsonObject3
													.getString("AgentRegion")));
								}
								// Stored so that onFooterRefresh can decide whether pull-up may
								// fetch another page.
								hasNext = jsonObject.getString("hasNext");
								if (adapter1 != null) {
									adapter1.notifyDataSetChanged();
								}
								handler.sendEmptyMessage(0);
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								// 消除全屏等待循坏
								dismissProgressDialog();
							}
						} catch (Exception e) {
							// Any exception from parsing lands here, and the dialog is still
							// dismissed so the wait screen does not stay up.
							Logs.p(e);
							// 出错，提醒用户
							Toast.makeText(getApplicationContext(),
									"网络出错", Toast.LENGTH_SHORT)
									.show();
							dismissProgressDialog();
						}
					}
				});
	}

	/**
	 * Follows the same flow as GetMyUser, but calls GetMyAgent, sends the query as loginname,
	 * fills list2 with AgentModel rows and signals message 1.
	 */
	void GetMyAgent() {
		showProgressDialog();
		String method = "GetMyAgent";

		/** 获取参数 */
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append(
				"AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		try {
			paramBuf.append("&").append(
					"loginname="
							+ URLEncoder.encode(
									Tools.replaceString(edit.getText()
											.toString()), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param,
				getApplicationContext(), new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj
									.toString());
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {// 获取数据成功
								if (page == 1) {
									list2.clear();
								}
								// 消除全屏等待循坏，显示数据
								dismissProgressDialog();
								JSONArray jsonArray = jsonObject
										.getJSONObject("result")
										.getJSONArray("Child");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject3 = jsonArray
											.getJSONObject(i);
									// Every listed key must be present in each child, or getString
									// throws and the whole page is reported as a network error.
									list2.add(new AgentModel(jsonObject3
											.getString("ChildAgentID"),
											jsonObject3.getString("AgentName"),
											jsonObject3.getString("Phone"),
											jsonObject3
													.getString("AgentProvinceID"),
											jsonObject3
													.getString("AgentCityID"),
											jsonObject3
													.getString("AgentRegionID"),
											jsonObject3.getString("CreateTime"),
											jsonObject3.getString("IsAgent"),
											jsonObject3.getString("IsCheck")));
								}
								hasNext = jsonObject.getString("hasNext");
								if (adapter2 != null) {
									adapter2.notifyDataSetChanged();
								}
								handler.sendEmptyMessage(1);
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								// 消除全屏等待循坏
								dismissProgressDialog();
							}
						} catch (Exception e) {
							Logs.p(e);
							// 出错，提醒用户
							Toast.makeText(getApplicationContext(),
									"网络出错", Toast.LENGTH_SHORT)
									.show();
							dismissProgressDialog();
						}
					}
				});
	}

	/** 消除全屏等待 */
	public void dismissProgressDialog() {
		// Does nothing if the dialog was never shown.
		if (mCustomDialog != null) {
			mCustomDialog.onStop();
		}
	}

	/** 显示全屏等待 */
	public void showProgressDialog() {
		// Creates the dialog on first use and reuses that instance for every later request.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}
}
