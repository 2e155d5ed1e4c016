/*
 * Shows an agent's bonus details for one date. onCreate puts the "date" extra in the title and
 * calls getBonus, which sends an AgentBonusDetail request built from the stored user id and that
 * date. The callback parses the JSON reply. On status "0" it builds the model list, binds it to
 * the ListView through BonusAdapter and fills the footer with two totals; on any other status or
 * any exception it shows a toast. BonusAdapter copies each model's four strings onto a recycled
 * row.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 代理返点信息页面
 *
 */
public class AgentBonusActivity extends Activity {

	private List<com.bribetia.letisgoagent.model.AgentBonusModel> list;
	private ListView listview;
	private TextView bottom_textview1,tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_bonus);

		findViewById(R.id.rebate_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		tvTitle = (TextView)findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.listview);
		// The activity must be started with extras holding "date", or getExtras() or setText fails
		// here; getBonus reads the same extra again.
		tvTitle.setText(getIntent().getExtras().getString("date"));
		bottom_textview1 = (TextView) findViewById(R.id.bottom_textview1);
		getBonus();
	}

	/**
	 * @Description 获取代理返点信息
	 */
	private void getBonus() {
		String method = "AgentBonusDetail";
		StringBuffer paramBuf = new StringBuffer();
		// Each pair is prefixed with "&", so for user id 12 the string becomes "&AgentID=12&date="
		// followed by the date, with values appended as they are.
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		paramBuf.append("&").append("date="+getIntent().getExtras().getString("date"));
		String param = paramBuf.toString();

		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj
									.toString());
							String status = jsonObject.getString("status");
							// Only status "0" counts as success, and a fresh list replaces any
							// earlier one before the adapter is rebuilt.
							if ("0".equals(status)) {
								list = new ArrayList<com.bribetia.letisgoagent.model.AgentBonusModel>();
								JSONArray jsonArray = jsonObject
										.getJSONArray("result");
								// j holds the array length once, so the loop runs exactly once per
								// returned element.
								for (int i = 0, j = jsonArray.length(); i < j; i++) {
									JSONObject resultObj = jsonArray.getJSONObject(i);
									// Any row missing one of the four keys makes getString throw,
									// which jumps to the catch below, so nothing is bound and the
									// error toast appears.
									list.add(new com.bribetia.letisgoagent.model.AgentBonusModel(
											resultObj.getString("agentname"), resultObj
													.getString("bonusfee"), resultObj
													.getString("backfee"), resultObj
													.getString("agenttype")));
								}
								// 设置适配器及返点信息
								BonusAdapter adapter = new BonusAdapter(
										getApplicationContext(), list, listview);
								listview.setAdapter(adapter);
								// The two totals come from the top-level object, not from the
								// rows, so they are shown as the server sends them and are never
								// summed here.
								bottom_textview1.setText("锁定人收益："
										+ jsonObject
												.getString("total_bonusfee")
										+ "    我的收益："
										+ jsonObject.getString("total_backfee"));
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										"网络出错", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Covers malformed JSON, a missing "status", "result" or total field,
							// and errors while binding.
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * @Description 返点信息适配器
	 */
	class BonusAdapter extends BaseAdapter {

		private ListView listview;
		private List<com.bribetia.letisgoagent.model.AgentBonusModel> listItems;
		private LayoutInflater listContainer;
		private Context context;

		public BonusAdapter(Context cnt,
				List<com.bribetia.letisgoagent.model.AgentBonusModel> listItems,
				ListView listview) {
			this.context = cnt;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.listItems = listItems;
			this.listview = listview;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the model, so code that needs row data should read
			// listItems.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// A new row is inflated only when no recycled view is offered; its TextViews are
			// cached in the tag so reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.bonus_item, null);
				listItemView = new ListItemView();
				listItemView.text1 = (TextView) convertView
						.findViewById(R.id.item_text1);
				listItemView.text2 = (TextView) convertView
						.findViewById(R.id.item_text2);
				listItemView.text3 = (TextView) convertView
						.findViewById(R.id.item_text3);
				listItemView.text4 = (TextView) convertView
						.findViewById(R.id.item_text4);
				listItemView.text5 = (TextView) convertView
						.findViewById(R.id.item_text5);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			com.bribetia.letisgoagent.model.AgentBonusModel alb = listItems
					.get(position);
			listItemView.text1.setText(alb.getAgentname());
			listItemView.text2.setText(alb.getBonusfee());
			listItemView.text3.setText(alb.getBackfee());
			listItemView.text4.setText(alb.getAgenttype());
			// The model has four fields, so the fifth column is hidden on every row, including
			// recycled ones.
			listItemView.text5.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * Holder stored as the row's tag, one per inflated row.
		 */
		class ListItemView { // 自定义控件集合
			public TextView text1;
			public TextView text2;
			public TextView text3;
			public TextView text4;
			public TextView text5;
		}
	}
}
