/*
 * Binds a caller-supplied list of AgentModel records to a ListView, one row each, using the
 * four-cell listview_item layout. The list view calls getCount to size itself and getView for each
 * visible row. getView inflates a row only when it is given no recycled view, and keeps the four
 * TextView handles in the row's tag so recycled rows skip findViewById. Every call rewrites the
 * text and color of all four cells, so a recycled row keeps nothing from the agent it showed
 * before.
 */
package com.bribetia.letisgoagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.model.AgentModel;

import java.util.ArrayList;

public class AgentAdapter extends BaseAdapter {

	private ListView listview;
	private Context context;// 运行上下文
	private LayoutInflater listContainer;// 视图容器
	/**
	 * Stored by reference rather than copied, so getCount and getView see any later changes the
	 * caller makes to this list.
	 */
	private ArrayList<AgentModel> listItems;// 数据集合

	public AgentAdapter(Context cnt, ArrayList<AgentModel> listItems, ListView listview) {
		context = cnt;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
		this.listview = listview;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}
	/**
	 * Returns the boxed position, not the AgentModel, so callers that need the model must index
	 * listItems themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holder kept in the row view's tag; text1 to text4 map to item_text1 to item_text4 in order.
	 */
	class ListItemView { // 自定义控件集合
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			//获取listview_item布局文件的视图
			convertView = listContainer.inflate(R.layout.listview_item, null);
			listItemView = new ListItemView();
			// 获取控件对象  
			listItemView.text1 = (TextView) convertView.findViewById(R.id.item_text1);
			listItemView.text2 = (TextView) convertView.findViewById(R.id.item_text2);
			listItemView.text3 = (TextView) convertView.findViewById(R.id.item_text3);
			listItemView.text4 = (TextView) convertView.findViewById(R.id.item_text4);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		AgentModel model = listItems.get(position);
		// An empty name is shown as three spaces instead of nothing; getAgentName must not return
		// null because equals is called on it.
		if(model.getAgentName().equals("")){
			listItemView.text1.setText("   ");
		}else{
			listItemView.text1.setText(model.getAgentName());
		}
		// Only the exact string "1" gives black text; any other value, such as "0" or "", colors
		// all four cells red1.
		if(model.getIsCheck().equals("1")){
			listItemView.text1.setTextColor(context.getResources().getColor(R.color.black));
			listItemView.text2.setTextColor(context.getResources().getColor(R.color.black));
			listItemView.text3.setTextColor(context.getResources().getColor(R.color.black));
			listItemView.text4.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			listItemView.text1.setTextColor(context.getResources().getColor(R.color.red1));
			listItemView.text2.setTextColor(context.getResources().getColor(R.color.red1));
			listItemView.text3.setTextColor(context.getResources().getColor(R.color.red1));
			listItemView.text4.setTextColor(context.getResources().getColor(R.color.red1));
			
			
		}
		listItemView.text2.setText(model.getPhone());
		// The province ID is prefixed with "(合)" when getIsAgent is "1" and with "(代)" otherwise,
		// so ID "12" shows as "(合)12" or "(代)12".
		if(model.getIsAgent().equals("1")){
			listItemView.text3.setText("(合)"+model.getAgentProvinceID());
		}else{
			listItemView.text3.setText("(代)"+model.getAgentProvinceID());
		}
		listItemView.text4.setText(model.getCreateTime());
		return convertView;
	}

	

}
