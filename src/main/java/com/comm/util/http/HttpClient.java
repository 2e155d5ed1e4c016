/*
 * Sends one POST with a JSON body to a fixed host, on the port the caller passes, under
 * "/shopping", and returns the reply as text. The URL is built from strProtocol, the host and
 * strPort, then passed through ServerSetting.at before use. Any failure is logged and the method
 * returns whatever was read so far, so callers get "" rather than an exception.
 */
package com.comm.util.http;

import com.comm.util.tools.Logs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient extends IHttp{
	private static final String strProtocol = "http://";

	public static String doPostHttp(String strParam, String strPort){
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			String strHttp =ServerSetting.at(strProtocol+"203.0.113.10"+":"+strPort+"/shopping");
			URL realUrl = new URL(strHttp);
			Logs.p("realUrl: "+realUrl);
			String mEncoding = "UTF-8";
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection)realUrl.openConnection();
			// 设置请求头
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent", "MZShop-QueryJSON");
			conn.setRequestProperty("Content-Type", "application/json; charset=" + mEncoding);
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), mEncoding));
			// 发送请求参数
			out.print(strParam);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), mEncoding));// 读取HTTP服务器返回的报文
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops each terminator and "\r\n" is added back, so the reply lines "a"
				// and "b" become "a\r\nb\r\n".
				result += line+"\r\n";
			}
		} catch (Exception e) {
			Logs.p("发送POST请求出现异常："+e);
			Logs.p(e);
		}finally{												//使用finally块来关闭输出流、输入流
			try{
				// The null checks cover a failure that happens before either stream was created.
				if(out!=null){
					out.close();
				}
				if(in!=null){
					in.close();
				}
			}catch(IOException ex){
				Logs.p(ex);
			}
		}
		return result;
	}

}
