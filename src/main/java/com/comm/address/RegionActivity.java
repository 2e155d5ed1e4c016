/*
 * Lists the districts of one city and ends the address pick on a tap. onCreate reads the "cityid"
 * extra, parses the region XML resource through RegionPullParse for that id, and shows the names.
 * Choosing one saves that Region in the application object and finishes every activity registered
 * in activityS.
 */
package com.comm.address;

import android.app.Activity;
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 *选择区县
 */
public class RegionActivity extends Activity {
	LetIsGoAgentApplication application;
	private LinearLayout back;		//返回

	private ListView listview;
	private List<Region> regionbeanList;
	private XmlPullParser regionParser;	//XmlPullParser parser
	private String filename="region.xml";

	private List<String> list = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region);

		back = (LinearLayout)findViewById(R.id.region_back);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		application = (LetIsGoAgentApplication) getApplication();
		LetIsGoAgentApplication.activityS.add(this);
		listview = (ListView) findViewById(R.id.region_listview);

		// The extras must carry "cityid", and it decides which regions RegionPullParse keeps.
		String cityid = getIntent().getExtras().getString("cityid");

		//获得XML的Resource资源
		regionParser = getXMLFromResXml(filename);

		//解析xml文档，获得文档中的节点信息
		regionbeanList = RegionPullParse.ParseXml(regionParser,cityid);

		//将区县名称列表显示于ListView
		for(int i=0;i<regionbeanList.size();i++){
			// Parse order is kept, so the clicked position indexes regionbeanList directly.
			list.add(regionbeanList.get(i).getRegionname());
			list2.add(regionbeanList.get(i).getRegionid());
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

            	// The region is stored before the screens close, so it is already set when the
            	// stack unwinds.
            	application.setRegion(regionbeanList.get(position));

            	// activityS holds this screen and the province and city screens, so all three
            	// close together.
            	for(Activity ac:LetIsGoAgentApplication.activityS){
					ac.finish();
				}
            }
            
        });
	}


	//获得Xml文件的资源信息
	public XmlResourceParser getXMLFromResXml(String fileName) {   
		XmlResourceParser xmlParser = null;
		try {
			// Returns a parser over R.xml.region, or null if the lookup throws; the stack trace is
			// only printed.
			xmlParser = getResources().getXml(R.xml.region);
		} catch (Exception e) {
			e.printStackTrace();  
		}   
		return xmlParser;   
	} 

	
}
