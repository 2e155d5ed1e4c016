/*
 * Shows AmountModel records as listview_item rows: the amount, the creation time and a status
 * label derived from getIsCheck. The fourth cell is hidden. Rows are inflated once, their
 * TextViews are cached in the view's tag, and each call rebinds the cells from the caller's list.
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
import com.bribetia.letisgoagent.model.AmountModel;

import java.util.ArrayList;

public class MoneyListAdapter extends BaseAdapter {

	private ListView listview;
	private Context context;// 运行上下文
	private LayoutInflater listContainer;// 视图容器
	/**
	 * The caller's list is stored by reference; getCount reflects its size at call time.
	 */
	private ArrayList<AmountModel> listItems;// 数据集合

	public MoneyListAdapter(Context cnt, ArrayList<AmountModel> listItems, ListView listview) {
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
		// Returns the position, not the AmountModel at that position.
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
		// position must be within listItems, or get throws IndexOutOfBoundsException.
		AmountModel model = listItems.get(position);
		listItemView.text1.setText(model.getAmount());
		listItemView.text2.setText(model.getCreateTime());
		// getIsCheck must not be null, because equals is called on the result.
		String status = model.getIsCheck();
		// The value "0" shows "未到账" (not yet credited) and "1" shows "已到账" (credited); the
		// comparison is an exact string match.
		if(status.equals("0")){
			listItemView.text3.setText("未到账");
		}else if(status.equals("1")){
			listItemView.text3.setText("已到账");
		}
		// The fourth cell is hidden on every call, so each row shows three columns.
		listItemView.text4.setVisibility(View.GONE);
		return convertView;
	}
}
