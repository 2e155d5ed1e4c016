/*
 * Shows the current agent's notices in a pull-to-refresh list, fetching them page by page from the
 * GetNotice interface and deleting one through DelNotice after a long-press confirmation.
 * getCommentsList appends each page's results to the shared list field, records the server's
 * hasNext flag, and posts message 0 to the handler, which creates the adapter on first load and
 * otherwise refreshes it. A header pull resets to page 1, a footer pull advances the page only
 * while hasNext is "1", and a successful delete reloads from page 1. Tapping a row opens
 * CommentsDetail with that row's title, content and creation time as extras.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Custom;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.model.CommentsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Comments extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	PullToRefreshView mPullToRefreshView;
	private ListView listview;
	CommentsAdapter adapter;
	/**
	 * One-based page number sent to GetNotice; a header refresh and a delete reset it to 1.
	 */
	int page=1;
	/**
	 * Backing list shared with the adapter by reference, so rows added here appear after
	 * notifyDataSetChanged without handing the adapter a new list.
	 */
	ArrayList<CommentsModel> list = new ArrayList<CommentsModel>();
	/**
	 * Holds the server's hasNext string from the last successful GetNotice; it starts empty, so a
	 * footer pull before the first page arrives loads nothing more.
	 */
	private String hasNext="";
	/**
	 * NoticeID of the row confirmed in the delete dialog, read by delMessage when it builds its
	 * request.
	 */
	private String news_id;
	private String type;
	private int position=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_commentsl);
		
		
		findViewById(R.id.score_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listview = (ListView)findViewById(R.id.sliding_delete_lv);
		
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		// Initial load, sent with page still at 1.
		getCommentsList();
	}
	
	/**
	 * 获取评论疑问消息
	 */
	void getCommentsList(){
		 String method = "GetNotice";
		StringBuffer paramBuf = new StringBuffer();
		// Parameters are appended as "&key=value" pairs, with the agent id taken from stored
		// preferences.
		paramBuf.append("&").append("AgentID="+Preferences.getInstance (getApplicationContext()).getUserid());
		paramBuf.append("&").append("page="+page);
		String param = paramBuf.toString();
		// A first-page request empties the list before sending, so refreshed data replaces the old
		// rows instead of being appended; later pages keep them.
		if(page==1){
			list.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		ICallBackHttp iCallBackHttp = new ICallBackHttp (){
			@Override
			public void run(Object obj) {
				try{
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if("0".equals(status)){
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject result_Obj = jsonArray.getJSONObject(i);
							// Every result object must carry all five keys; a missing one throws,
							// is caught below, and stops the rest of that response from being
							// added, while rows already added stay.
							list.add(new CommentsModel (result_Obj.getString("NoticeID"),result_Obj.getString("NoticeType"),result_Obj.getString("CreateTime"),result_Obj.getString("Content"),result_Obj.getString("Title")));
						}
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						// hasNext is read after the rows are added, so if the key is missing the
						// rows stay in the list but the handler message is skipped.
						hasNext=jsonObject.getString("hasNext");
						// Adapter creation is handed to the handler, which was created with the
						// activity and runs on that thread's looper.
						handler.sendEmptyMessage(0);
					}else{
						Log.d("", "获取数据失败！status = "+status);
					}
				
				}catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpUtils.accessInterface(method, param, getApplicationContext(), iCallBackHttp);
	}
	/**
	 * 删除消息
	 */
	void delMessage(){
		 String method = "DelNotice";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("agentid="+Preferences.getInstance (getApplicationContext()).getUserid());
		paramBuf.append("&").append("noticeid="+news_id);
		String param = paramBuf.toString();
		if(page==1){
			list.clear();
			adapter.notifyDataSetChanged();
		}
		ICallBackHttp iCallBackHttp = new ICallBackHttp (){
			@Override
			public void run(Object obj) {
				try{
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if("0".equals(status)){
						// After a delete succeeds, the list is reloaded from the first page, so
						// any pages loaded beyond it are dropped.
						page=1;
						getCommentsList();
					}else{
						Log.d("", "获取数据失败！status = "+status);
					}
				
				}catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpUtils.accessInterface(method, param, getApplicationContext(), iCallBackHttp);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// What 0 is the only message used; it is sent after a successful page load.
			if(msg.what==0){
				// The first load creates and attaches the adapter; later loads reuse it, because
				// it holds the same list instance.
				if(adapter==null){
					adapter = new CommentsAdapter(getApplicationContext(),list,listview);
					listview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs after a one-second delay. For example, on page 2 with hasNext "1" it requests page
		// 3; with any other value the footer only completes.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(hasNext.equals("1")){
					page++;
					getCommentsList();
				}
				// The footer is closed right after the request is sent, not when its response
				// arrives.
				mPullToRefreshView.onFooterRefreshComplete();
				
			}
		}, 1000);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header label shows the refresh moment in month-day hour:minute form, built
				// from the current time.
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
				page=1;
				getCommentsList();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	/**
	 * Adapter over the activity's list, where each row's position also serves as its item id.
	 */
	class CommentsAdapter extends BaseAdapter {
	    private Context context;//运行上下文
	    private LayoutInflater listContainer;//视图容器
	    private   ArrayList<CommentsModel> listItems;//数据集合
	    private ListView listView;

	    public CommentsAdapter(Context context,   ArrayList<CommentsModel> listItems, ListView listView) {
	        this.context = context;
	        listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
	        this.listItems=listItems;
	        this.listView = listView;
	    }

	    public int getCount() {
	        return listItems.size();
	    }

	    public Object getItem(int position) {
	        return listItems.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ListItemView  listItemView = null;
			// New rows are inflated and their text views cached in a ListItemView set as the tag,
			// and recycled rows read that holder back, so findViewById runs only once per row.
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.comments_item, null);
				
				listItemView = new ListItemView();
				listItemView.tv_create_time = (TextView)convertView.findViewById(R.id.tv_create_time);
				listItemView.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				listItemView.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				listItemView.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Time, title and content are reset on every call, because a recycled row still shows
			// the values of the item it last displayed.
			listItemView.tv_create_time.setText(listItems.get(position).getCreateTime());
			listItemView.tv_title.setText(listItems.get(position).getTitle());
			listItemView.tv_content.setText(listItems.get(position).getContent());
			listItemView.delete_btn = (Button)convertView.findViewById(R.id.delete_btn);
	        return convertView;
	    }
	    class ListItemView
		{
			public TextView tv_create_time;//创建时间
			public TextView tv_content;//内容
			public TextView tv_title;//标题
			public TextView tv_type;
			Button delete_btn;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent (this,CommentsDetail.class);
		intent.putExtra("title", list.get(position).getTitle());
		intent.putExtra("content", list.get(position).getContent());
		intent.putExtra("create_time", list.get(position).getCreateTime());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,
			long id) {
		// The dialog listener uses the final position parameter and reads the list only when the
		// user confirms.
		this.position=position;
		Custom.Builder builder = new Custom.Builder(Comments.this);
		builder.setTitle("提示");
		builder.setMessage("确定删除这条消息吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The notice id comes from the list as it stands at the moment of confirmation.
				news_id = list.get(position).getNoticeID();
				delMessage();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
		// Returning true consumes the long press, so the item click handler does not fire as well.
		return true;
	}
}
