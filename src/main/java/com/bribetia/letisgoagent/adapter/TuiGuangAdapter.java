/*
 * Binds TuiGuangModel entries to rows of the tuiguang_item layout. Each row holds a logo image,
 * content text, title text and a badge marking the default entry. The logo is loaded by the
 * Universal Image Loader singleton from the model's logo value. The badge is shown only when
 * isDefault is "1". Rows are recycled, with their widget handles kept in the view's tag.
 */
package com.bribetia.letisgoagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.model.TuiGuangModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TuiGuangAdapter extends BaseAdapter {

	private ListView listview;
	private Context context;// 运行上下文
	private LayoutInflater listContainer;// 视图容器
	/**
	 * The caller's list, read directly on every getCount and getView call.
	 */
	private ArrayList<TuiGuangModel> listItems;// 数据集合

	public TuiGuangAdapter(Context cnt, ArrayList<TuiGuangModel> listItems, ListView listview) {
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
		// Returns the position rather than the TuiGuangModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike the other adapters' holders, text1 holds the content, text2 the title, and image and
	 * tuiguang_default hold the logo and the badge.
	 */
	class ListItemView { // 自定义控件集合
		public TextView text1;
		public TextView text2;
		public TextView tuiguang_default;
		public ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取tuiguang_item布局文件的视图
			convertView = listContainer.inflate(R.layout.tuiguang_item, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.text1 = (TextView) convertView.findViewById(R.id.tuiguang_content);
			listItemView.image = (ImageView) convertView.findViewById(R.id.tuiguang_image);
			listItemView.text2 = (TextView) convertView.findViewById(R.id.tuiguang_title);
			listItemView.tuiguang_default = (TextView) convertView.findViewById(R.id.tuiguang_default);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		TuiGuangModel model = listItems.get(position);
		// The ImageLoader singleton must be initialized with a configuration before displayImage
		// is called; the image loads asynchronously into the row's ImageView.
		ImageLoader.getInstance().displayImage(model.getLogo(), listItemView.image);
		listItemView.text1.setText(model.getContent());
		listItemView.text2.setText(model.getTitle());
		// Both branches set the badge's visibility, so a recycled row that last showed a default
		// entry loses the badge when it shows a non-default one.
		if (model.getIsDefault().equals("1")) {
			listItemView.tuiguang_default.setVisibility(View.VISIBLE);
		} else {
			listItemView.tuiguang_default.setVisibility(View.GONE);
		}
		return convertView;
	}

}
