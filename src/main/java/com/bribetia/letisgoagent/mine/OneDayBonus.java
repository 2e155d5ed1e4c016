/*
 * Shows one day's bonus records for the logged-in agent. It takes a required "date" from the
 * launch extras, shows it as the heading, and requests UserBonusDetail with the agent ID and that
 * date. When the status is "0", each entry of the "result" array becomes a BunusModel row bound
 * through BonusAdapter, and the bottom line shows the three totals from the reply. Any other
 * status or a parse error only shows a toast.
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
import com.bribetia.letisgoagent.model.BunusModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneDayBonus extends Activity {
	private TextView tvTitle;
	private ListView listview;
	private List<BunusModel> list;
	private TextView bottom_textview1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_day_bouns);
		findViewById(R.id.rebate_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		 tvTitle=(TextView)findViewById(R.id.tvTitle);
		 listview=(ListView)findViewById(R.id.listview);
		 // The launching intent must carry extras with a "date" string; it is also reused
		 // unencoded as the request parameter.
		 tvTitle.setText(this.getIntent().getExtras().getString("date"));
		 bottom_textview1=(TextView)findViewById(R.id.bottom_textview1);
		 getBonus();
	}
	 private void getBonus() {
			String method = "UserBonusDetail";
			StringBuffer paramBuf = new StringBuffer();
			paramBuf.append("&").append("AgentID="+Preferences.getInstance(getApplicationContext()).getUserid());
			paramBuf.append("&").append("date="+this.getIntent().getExtras().getString("date"));
			String param = paramBuf.toString();

			HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
				@Override
				public void run(Object obj) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String status = jsonObject.getString("status");
						if ("0".equals(status)) {
							// The list is rebuilt per reply. Every entry needs all five string
							// keys, otherwise getString throws and the whole reply is dropped with
							// a toast. Because the adapter is set after the loop, no partial list
							// appears.
							list = new ArrayList<BunusModel>();
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							int j = jsonArray.length();
							for (int i = 0; i < j; i++) {
								JSONObject result = jsonArray.getJSONObject(i);
								list.add(new BunusModel(result.getString("username"),result.getString("orderfee"),result.getString("bonusfee"),result.getString("backfee"),result.getString("ordertype")));
							}
							
							BonusAdapter adapter = new BonusAdapter(
									getApplicationContext(), list,listview);
							listview.setAdapter(adapter);
							// The totals come from top-level fields of the reply, not from summing
							// the rows.
							bottom_textview1.setText("消费："+jsonObject.getString("total_orderfee") + "    剩余利润："+jsonObject.getString("total_bonusfee") + "    收益："+jsonObject.getString("total_backfee") );
						} else {
							Log.d("", "获取数据失败！status = " + status);
							Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Logs.p(e);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	/**
	 * Binds each BunusModel to one bonus_item row, caching that row's TextViews in the view's tag.
	 */
	class BonusAdapter  extends BaseAdapter {
		// 填充数据的list
		private List<BunusModel> listItems;
		private Context context;
		// 视图容器
		private LayoutInflater listContainer;
        private ListView listview;
		public BonusAdapter(Context cnt, List<BunusModel> listItems,ListView listview) {
	        context = cnt;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.listItems = listItems;
			this.listview=listview;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model; code needing the record must
			// index listItems.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListItemView listItemView = null;

			// A new row is inflated and its five TextViews are looked up only when no recycled
			// view is offered. Reused rows get their holder back from the tag.
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.bonus_item, null);
				listItemView = new ListItemView();

				listItemView.text1 = (TextView) convertView.findViewById(R.id.item_text1);
				listItemView.text2 = (TextView) convertView.findViewById(R.id.item_text2);
				listItemView.text3 = (TextView) convertView.findViewById(R.id.item_text3);
				listItemView.text4 = (TextView) convertView.findViewById(R.id.item_text4);
				listItemView.text5 = (TextView) convertView.findViewById(R.id.item_text5);
				
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Columns one to five show username, order fee, bonus fee, back fee and order type, as
			// strings from the reply.
			BunusModel model=listItems.get(position);
			listItemView.text1.setText(model.getUsername());
			listItemView.text2.setText(model.getOrderfee());
			listItemView.text3.setText(model.getBonusfee());
			listItemView.text4.setText(model.getBackfee());
			listItemView.text5.setText(model.getOrdertype());
			return convertView;
		}

		class ListItemView { // 自定义控件集合
			public TextView text1;
			public TextView text2;
			public TextView text3;
			public TextView text4;
			public TextView text5;
		}

	}
}
