/*
 * Lists the agent's face-to-face orders one page at a time. Pulling down reloads from page 1,
 * pulling up appends the next page, and a search box filters by keyword. GetOrder_Facetoface
 * builds the query from the stored user id, the current page and the search text. Its callback
 * fills the shared list, updates the total labels and notifies the adapter. The handler creates
 * that adapter on the first successful load. page and hasNext hold the paging state: a footer pull
 * moves to the next page only when the server's last hasNext was "1", and a failed load steps page
 * back.
 */
package com.bribetia.letisgoagent.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.common.util.Tools;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.model.OrderBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
	private Context context = this;
	PullToRefreshView mPullToRefreshView;
	ListView listview;
	TextView totalfee,totalnum,relfee;
	EditText searchkey;
	/**
	 * sing is the normal title bar and rel_search the search bar; the two buttons below swap their
	 * visibility.
	 */
	RelativeLayout sing , rel_search;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		totalfee = (TextView) findViewById(R.id.totalfee);
		totalnum = (TextView) findViewById(R.id.totalnum);
		relfee = (TextView) findViewById(R.id.relfee);
		sing = (RelativeLayout) findViewById(R.id.sing);
		rel_search = (RelativeLayout) findViewById(R.id.rel_search);
		
		findViewById(R.id.to_search).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rel_search.setVisibility(View.VISIBLE); 
				sing.setVisibility(View.INVISIBLE);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rel_search.setVisibility(View.GONE); 
				sing.setVisibility(View.VISIBLE);
			}
		});
		searchkey = (EditText) findViewById(R.id.search_edit111);
		
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An empty keyword is rejected with a toast. A real search resets page to 1, so
				// the callback clears the list and does not append to it.
				if (searchkey.getText().toString().equals(""))
				{
					Toast.makeText(context, "请输入单位名称", Toast.LENGTH_SHORT).show();
				}else{
					// 搜索
					page = 1;
					GetOrder_Facetoface();
				}
			}
		});
		
		// The first load runs with the search box empty, so it is unfiltered.
		GetOrder_Facetoface();
	}
	
	public void back(View view) {
		finish();
	}

	/**
	 * "1" means the server has a further page. It is empty until the first successful load, so an
	 * earlier footer pull loads nothing.
	 */
	private String hasNext = "";

	int page = 1;

	void GetOrder_Facetoface() {
		String method = "GetOrder_Facetoface";
		StringBuffer paramBuf = new StringBuffer();
		// Each parameter starts with "&", giving for example
		// "&AgentID=42&page=1&OrderStatus=&orderid=&searchkey=".
		paramBuf.append("&").append(
				"AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		paramBuf.append("&").append("OrderStatus=");
		paramBuf.append("&").append("orderid=");
		try {
			// The keyword is trimmed, passed through Tools.replaceString, then URL-encoded as
			// UTF-8. If encoding throws, the searchkey parameter is left out.
			paramBuf.append("&").append(
					"searchkey=" +URLEncoder.encode(Tools.replaceString(searchkey.getText().toString().trim()),
							"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String param = paramBuf.toString();

		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(
									obj.toString());
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {

								// Page 1 replaces the rows; later pages append. Loading page 2
								// adds its rows after page 1's.
								if (page == 1) {
									list.clear();
								}
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								for (int i = 0 ; i <jsonArray.length() ; i++) {
									JSONObject job = jsonArray.getJSONObject(i);
									list.add(new OrderBean(job.getString("orderid"), job.getString("orderno"),job.getString("totalfee"),
									job.getString("orderstatus"),
									job.getString("username"),job.getString("createtime"),
									job.getString("isordercomment"),
									job.getString("supplytotalfee")));
								}
								// hasNext and the three totals replace whatever the labels showed
								// before, on every successful page.
								hasNext = jsonObject.getString("hasNext");
								String totalcount = jsonObject.getString("totalcount");
								String all_totalfee = jsonObject.getString("all_totalfee");
								String all_supplytotalfee = jsonObject.getString("all_supplytotalfee");
								totalfee.setText("销售：" + all_totalfee);
								relfee.setText("实收：" + all_supplytotalfee);
								totalnum.setText("单数：" + totalcount);
								
								// adapter1 is null on the first load. The handler message then
								// builds it over list, which is already filled.
								if (adapter1 != null) {
									adapter1.notifyDataSetChanged();
								}
								handler.sendEmptyMessage(0);
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
								// The failed page is asked for again by the next pull.
								if (page > 1) {
									page--;
								}
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
							// This undoes the footer's increment. If page 3 fails, page returns to
							// 2, so the next pull asks for page 3 again. Page 1 is never lowered.
							if (page > 1) {
								page--;
							}
						}
					}
				});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// The load starts after a 1000 ms delay. The pull indicator closes right after
		// GetOrder_Facetoface returns, independently of its callback.
		mPullToRefreshView.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// Unless the last reply said "1", page stays the same and no request is made.
				if (hasNext.equals("1"))
				{
					page++;
					
					GetOrder_Facetoface();
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		mPullToRefreshView.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				page = 1;
				
				// 刷新
				GetOrder_Facetoface();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	ArrayList<OrderBean> list = new ArrayList<OrderBean>();
	OrderAdapter adapter1;

	/**
	 * listItems is the activity's own list, so notifyDataSetChanged after the callback edits that
	 * list shows the new rows.
	 */
	public class OrderAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater listContainer;
		private ArrayList<OrderBean> listItems;
		private ListView listview;

		public OrderAdapter(Context cnt, ArrayList<OrderBean> listItems, ListView listview)
		{
			this.context = cnt;
			listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
			this.listview = listview;
		}

		@Override
		public int getCount()
		{

			return listItems.size();
		}

		@Override
		public Object getItem(int position)
		{

			// Returns the position rather than the OrderBean; getView reads the bean from
			// listItems directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ListItemView listItemView;

			// The holder stored in the tag lets recycled rows skip the findViewById lookups.
			if (convertView == null)
			{
				convertView = listContainer.inflate(R.layout.order_item, null);

				listItemView = new ListItemView();
				listItemView.text1 = (TextView) convertView.findViewById(R.id.item_text1);// 时间
				listItemView.text2 = (TextView) convertView.findViewById(R.id.item_text2);// 销售
				listItemView.text3 = (TextView) convertView.findViewById(R.id.item_text3);// 实收
				listItemView.text4 = (TextView) convertView.findViewById(R.id.item_text4);// 用户名

				// 设置控件集到convertView
				convertView.setTag(listItemView);

			}
			else
			{
				listItemView = (ListItemView) convertView.getTag();
			}

			OrderBean model = listItems.get(position);

			listItemView.text1.setText(model.getCreatetime());
			// Only the sale total gets the "元" suffix; the received amount is shown as given.
			listItemView.text2.setText(model.getTotalfee() + "元");
			listItemView.text3.setText(model.getSupplytotalfee());
			listItemView.text4.setText(model.getUsername());
			return convertView;
		}

		class ListItemView
		{ // 自定义控件集合
			public TextView text1;
			public TextView text2;
			public TextView text3;
			public TextView text4;
		}

	}

	/**
	 * Only what 0 is handled. It creates and attaches the adapter once, and later loads refresh it
	 * through notifyDataSetChanged in the callback.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				// 刷新视图

				if (adapter1 == null)
				{

					adapter1 = new OrderAdapter(getApplicationContext(), list, listview);
					listview.setAdapter(adapter1);
				}

				break;
			}
		};
	};
}
