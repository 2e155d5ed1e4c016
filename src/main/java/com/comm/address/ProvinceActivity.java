/*
 * Lists every province parsed from the province XML resource. On a tap it saves the chosen
 * province in the application object and opens CityActivity for it. The province id goes out as
 * "parentid" and its name as "str", which CityActivity uses to filter its cities and to build the
 * place text. The activity registers in activityS and activity5, so later screens can finish it.
 */
package com.comm.address;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 *选择省份
 */
public class ProvinceActivity extends Activity {
	LetIsGoAgentApplication application;
	private LinearLayout  back;		//返回

	private ListView listview;
	private ArrayList<Province> provincebeanList;
	private ArrayList<String> list = new ArrayList<String>();
	private XmlPullParser provinceParser;	//XmlPullParser parser
	private String filename="province.xml";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);

		back = (LinearLayout)findViewById(R.id.province_back);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		application = (LetIsGoAgentApplication) getApplication();
		LetIsGoAgentApplication.activityS.add(this);
		LetIsGoAgentApplication.activity5.add(this);
		listview = (ListView)findViewById(R.id.province_listview);


		//获得XML的Resource资源
		provinceParser = getXMLFromResXml(filename);

		//解析xml文档，获得文档中的节点信息
		provincebeanList = ProvincePullParse.ParseXml(provinceParser);

		//将省份列表显示于ListView
		for(int i=0;i<provincebeanList.size();i++){
			// Parse order is kept, so a ListView position also indexes provincebeanList.
			list.add(provincebeanList.get(i).getProvincename());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.arrayadapter_item,
				R.id.type_item,
				list); 

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CityActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("parentid", provincebeanList.get(position).getProvinceid());
				bundle.putString("str", provincebeanList.get(position).getProvincename());

				// "tag" is forwarded only when its value is exactly "1"; CityActivity then treats
				// the city pick as final and skips the region step. Without extras, no tag is
				// sent.
				if(getIntent().getExtras()!=null)
				if("1".equals(getIntent().getExtras().getString("tag"))){
					bundle.putString("tag", "1");
				}
				
				intent.putExtras(bundle);
				startActivity(intent);
				// The province is saved after the city screen is requested, and this screen stays
				// open beneath it.
				application.setProvince(provincebeanList.get(position));
			}

		});

	}
	//获得Xml文件的资源信息
	public XmlResourceParser getXMLFromResXml(String fileName) {   
		// Returns a parser over R.xml.province, or null if the lookup throws; the stack trace is
		// only printed.
		XmlResourceParser xmlParser = null;
		try {
			xmlParser = getResources().getXml(R.xml.province);
		} catch (Exception e) {
			e.printStackTrace();  
		}   
		return xmlParser;   
	} 
}
