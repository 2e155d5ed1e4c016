/*
 * Sends blocking HTTP GET and form POST requests through one shared client and returns the
 * response body as text. Both methods are synchronized on the class, so calls from several threads
 * run one at a time on that client. Any status other than 200 drains the body and yields null.
 * Network errors are thrown to the caller.
 */
package com.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	public static final String BaseUrl = "";
	public static String Host = com.comm.util.http.ServerSetting.at("http://api.example/API/");
	public static String Post = com.comm.util.http.ServerSetting.at("http://api.example/");
	public static  HttpClient httpClient = new DefaultHttpClient();

	public static synchronized String getRequest(String url) throws Exception{
			HttpGet get = new HttpGet(url);
			HttpResponse httpresponse = httpClient.execute(get);
			if(httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return EntityUtils.toString(httpresponse.getEntity());
			// Draining the unused body releases the connection so the shared client can serve the
			// next request.
			if(httpresponse.getEntity() != null)
				httpresponse.getEntity().consumeContent();
			return null;
	}
	
	public static synchronized String postRequest(String url,Map<String, String> rawParams)throws Exception{
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field, in the map's key iteration order; a null map
			// throws before any request is sent.
			for(String key:rawParams.keySet()){
				params.add(new BasicNameValuePair(key, rawParams.get(key)));
			}
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(post);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return EntityUtils.toString(httpResponse.getEntity());
			if(httpResponse.getEntity() != null)
				httpResponse.getEntity().consumeContent();
			return null;
	}
}
