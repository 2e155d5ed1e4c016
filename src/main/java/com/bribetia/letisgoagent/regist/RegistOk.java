/*
 * Shows the registration-success screen using intent extras (password, agent name, IsAgent flag,
 * address, AgentID) and picks a partner or agent label and fixed management fee from the IsAgent
 * flag. It asks the server method GetFree for the price actually paid. The reply fills price and
 * the summary text. The next button forwards AgentID, price and IsAgent to PayType only once price
 * is set. The screen adds itself to two application-wide activity lists so it can be closed
 * together with other screens.
 */
package com.bribetia.letisgoagent.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.Tools;

import org.json.JSONObject;

/**
 * 申请成功界面
 */
public class RegistOk extends Activity{
	String price="";
	private TextView tvPhone;
	String fee="";
	String type;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registok);
		
		// Joining activity2 means the back button below finishes this screen along with every
		// other activity in that list.
		LetIsGoAgentApplication.activity2.add(this);
		
		
		//返回按钮
		findViewById(R.id.registok_cancel)
			.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				for (Activity act : LetIsGoAgentApplication.activity2)
					act.finish();
			}
		});
		LetIsGoAgentApplication.activity6.add(this);
		text1=(TextView) findViewById(R.id.pwd);
		text2=(TextView) findViewById(R.id.registok_text2);
		text3=(TextView) findViewById(R.id.registok_text3);
		title=(TextView) findViewById(R.id.title);
		text1.setText("请牢记密码:"+getIntent().getExtras().getString("pwd"));
		text2.setText("您好!"+getIntent().getExtras().getString("AgentName"));
		// Any IsAgent other than "1", for example "0", falls to the agent branch with fee 200. A
		// missing IsAgent extra throws here.
		if (getIntent().getExtras().getString("IsAgent").equals("1")){
			type="合作伙伴";
			title.setText("合作伙伴申请成功");
			fee="20000";
		}else{
			type="代理商";
			title.setText("代理商申请成功");
			fee="200";
		}
		
		//下一步
		findViewById(R.id.registok_button).
		setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// price stays "" until the GetFree callback stores the server reply, so an early
				// tap retries the request instead of opening payment.
				if (price.equals("")) {
					GetFree();
					return;
				}
				Intent i=new Intent(getApplicationContext(),PayType.class);
				Bundle bundle=new Bundle();
				bundle.putString("AgentID", getIntent().getExtras().getString("AgentID"));
				// This is the server's actual price from GetFree, not the fixed fee above. Before
				// that reply arrives, the tap asks for it again and opens nothing.
				bundle.putString("fee", price);
				bundle.putString("IsAgent", getIntent().getExtras().getString("IsAgent"));
				i.putExtras(bundle);
				startActivity(i);
				
			}
		});
		
		// Fired as soon as the views are bound, so the price is usually known before the user taps
		// next.
		GetFree();
		
		//电话联系按钮
		tvPhone = (TextView) this.findViewById(R.id.tvPhone);
		tvPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tools.call("4000000000", RegistOk.this);
			}
		});
		
	}
	
	void GetFree(){
		
		final String method="GetFree";
		StringBuffer paramBuf = new StringBuffer();
		// For a partner this builds "&IsAgent=1", which is passed as the parameter string to
		// HttpUtils.
		paramBuf.append("&").append("IsAgent="+getIntent().getExtras().getString("IsAgent"));
		 String param=paramBuf.toString();
		 
		 HttpUtils.accessInterface(method, param,getApplicationContext(), new ICallBackHttp() {
				
				public void run(Object result) {
					
					try {
						
						JSONObject jsonobject_value= new JSONObject(result.toString());
						// If the reply is not JSON or lacks "result", the catch leaves price
						// unchanged and shows a network error toast instead.
						price=jsonobject_value.getString("result");
						text3.setText("    您申请的是 "+getIntent().getExtras().getString("address")+type+"资格,市场管理费"
								+fee+"元，实付价"+price+"元，即刻开展推广工作！您也可以联系公司通过汇款开通，\n" +
										"开户名：示例公司\n" +
										"帐号0000000000000000000\n" +
										"开户行：中国农业银行杭州市滨江支行");
					} catch (Exception e) {
						Logs.p(e);
						Toast.makeText(getApplicationContext(),"网络出错", Toast.LENGTH_SHORT).show();
			        }
					
				}
			});
		
	}

}
