/*
 * Shows the cities of one province and saves the user's pick in the application object. onCreate
 * reads the "parentid" extra, parses the city XML resource through CityPullParse for that id, and
 * fills a ListView with the city names. citybeanList keeps the same order, so a list position
 * indexes both. A tap either finishes every activity in activity5 (when a "tag" extra is present)
 * or opens RegionActivity, unless the stored mode is "1". onDestroy clears the mode.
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

import com.common.util.Preferences;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 *选择城市
 */
public class CityActivity extends Activity {
	LetIsGoAgentApplication application;
	private LinearLayout  back;		//返回

	private ListView listview;
	private List<City> citybeanList;
	private List<String> list = new ArrayList<String>();
	private XmlPullParser cityParser;	//XmlPullParser parser
	private String filename="city.xml";
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);

		back = (LinearLayout)findViewById(R.id.city_back);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		application = (LetIsGoAgentApplication) getApplication();
		LetIsGoAgentApplication.activityS.add(this);
		LetIsGoAgentApplication.activity5.add(this);
		listview = (ListView)findViewById(R.id.city_listview);


		// The extras must carry "parentid", and it decides which cities CityPullParse keeps.
		String provinceid = getIntent().getExtras().getString("parentid");

		//获得XML的Resource资源
		cityParser =getXMLFromResXml(filename);

		//解析xml文档，获得文档中的节点信息
		citybeanList = CityPullParse.ParseXml(cityParser,provinceid);

		//将城市名称列表显示于ListView
		for(int i=0;i<citybeanList.size();i++){
			// Names are added in parse order, so list index i and citybeanList index i name the
			// same city, which the click handler relies on.
			list.add(citybeanList.get(i).getCityname());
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

				//判断intent为空，防止空指针异常
				if(getIntent().getExtras() != null){
					// Any non-null "tag" ends the pick here: the city is saved and every activity
					// registered in activity5 is finished, including this one and
					// ProvinceActivity.
					if(getIntent().getExtras().getString("tag")!=null){
						application.setCity(citybeanList.get(position));
						for(Activity ac:LetIsGoAgentApplication.activity5){
							ac.finish();
						}
					}else{
						// With mode "1" no region screen opens; the city is still saved below and
						// this screen stays open.
						if(!Preferences.getInstance(getApplicationContext()).getMode().equals("1")){
							Intent intent = new Intent();

							intent.setClass(getApplicationContext(), RegionActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("cityid", citybeanList.get(position).getCityid());
							// Appends the city name to the "str" text from ProvinceActivity with
							// no separator, e.g. "A" + "B" gives "AB".
							String str2 = getIntent().getExtras().getString("str")+citybeanList.get(position).getCityname();
							bundle.putString("str2", str2);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						application.setCity(citybeanList.get(position));
					}
				}
			}

		});

	}


	/**
	 * 当activity销毁时，确保Preferences存入的值为空
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Once the mode is reset here, a later city pick opens RegionActivity again unless the
		// mode is set to "1" anew.
		Preferences.getInstance(getApplicationContext()).setMode("");
	}

	//获得Xml文件的资源信息
	public XmlResourceParser getXMLFromResXml(String fileName) {   
		// Returns a parser over R.xml.city, or null if the lookup throws; the stack trace is only
		// printed.
		XmlResourceParser xmlParser = null;
		try {
			xmlParser = getResources().getXml(R.xml.city);
		} catch (Exception e) {
			e.printStackTrace();  
		}   
		return xmlParser;   
	} 

	
}
