/*
 * Lists RegionUserModel entries as listview_item rows: the daily registration count, the daily
 * active count and a date, with the fourth cell hidden. The registration and active counts get the
 * suffix "人", and the active count is shown in red1. Rows are recycled, with their TextView
 * handles cached in the view's tag.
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
import com.bribetia.letisgoagent.model.RegionUserModel;

import java.util.ArrayList;

public class ManagerAdapter extends BaseAdapter {

	private ListView listview;
	private Context context;// 运行上下文
	private LayoutInflater listContainer;// 视图容器
	/**
	 * The caller's list, used as-is; its size and elements are read again on every getCount and
	 * getView call.
	 */
	private ArrayList<RegionUserModel> listItems;// 数据集合

	public ManagerAdapter(Context cnt, ArrayList<RegionUserModel> listItems, ListView listview) {
		context = cnt;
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
		// Returns the position, not the RegionUserModel.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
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
		RegionUserModel model = listItems.get(position);
		// Concatenation always yields a String, so the CharSequence overload of setText is used
		// whatever type getDayReg returns; a count of 15 shows as "15人".
		listItemView.text1.setText(model.getDayReg() + "人");
		// The active-count cell is recolored on every call, so new and recycled rows render alike.
		listItemView.text2.setTextColor(context.getResources().getColor(R.color.red1));
		listItemView.text2.setText(model.getDayActive() + "人");
		// The fourth cell is hidden on every call, and the date goes in the third cell.
		listItemView.text4.setVisibility(View.GONE);
		listItemView.text3.setText(model.getDate());
		return convertView;
	}

	

}
