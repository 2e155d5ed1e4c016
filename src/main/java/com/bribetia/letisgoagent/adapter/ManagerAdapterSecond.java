/*
 * Renders Guest2Model entries exactly as GeustAdapterSecond does: volume, PV, bonus in red1, and
 * date in the four listview_item cells. A row is inflated only when no recycled view is passed in,
 * and its TextView handles are then kept in the view's tag. The list passed to the constructor is
 * read directly by getCount and getView.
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
import com.bribetia.letisgoagent.model.Guest2Model;

import java.util.ArrayList;

public class ManagerAdapterSecond extends BaseAdapter {

	private ListView listview;
	private Context context;// 运行上下文
	private LayoutInflater listContainer;// 视图容器
	/**
	 * Not copied, so changes the caller makes to this list are visible on the next getCount or
	 * getView call.
	 */
	private ArrayList<Guest2Model> listItems;// 数据集合

	public ManagerAdapterSecond(Context cnt, ArrayList<Guest2Model> listItems, ListView listview) {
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
		// getItem and getItemId return the position unchanged, not the model.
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
		// position must be a valid index into listItems, or get throws IndexOutOfBoundsException.
		Guest2Model model = listItems.get(position);
		listItemView.text1.setText(model.getVolume());
		// Only the bonus cell gets red1; no call here changes the other cells' colors, so every
		// row keeps the layout defaults for them.
		listItemView.text3.setTextColor(context.getResources().getColor(R.color.red1));
		listItemView.text2.setText(model.getPV());
		listItemView.text3.setText(model.getBonus());
		listItemView.text4.setText(model.getDate());
		return convertView;
	}

	

}
