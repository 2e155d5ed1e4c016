package com.comm.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bribetia.letisgoagent.AppTestBase;
import com.common.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;

/** The HTTP helpers that no screen calls, against the stub server's pages. */
public class HttpHelpersTest extends AppTestBase {

	private static String url(String path) {
		return server.baseUrl() + path;
	}

	@Test
	public void gotoUrlDecodesEachLineInTheDetectedCharset() throws Exception {
		for (String charset : new String[] { "GBK", "UTF-8" }) {
			String page = UrlUtil.gotoUrl(url("wap/fenrui.aspx?charset=" + charset));
			assertTrue(page, page.contains("<title>分润规则</title></head><br/><body><h1>分润规则</h1><br/>"));
			assertTrue(page, page.endsWith("</body></html><br/>"));
		}
	}

	@Test
	public void gotoUrl2ReadsTheFirstLineOrTheLineMatchingACondition() throws Exception {
		String first = UrlUtil.gotoUrl2(url("wap/agenthelp.aspx"));
		assertEquals("<html><head><meta charset=\"UTF-8\"><title>帮助中心</title></head>",
				new String(first.getBytes("ISO-8859-1"), "UTF-8"));

		assertEquals("LetIsGoAgent.apk agentid=1001",
				UrlUtil.gotoUrl2(url("download/LetIsGoOA/download.aspx?agentid=1001"), true, "UTF-8", "agentid="));
		assertNull(UrlUtil.gotoUrl2(url("download/LetIsGoOA/download.aspx?agentid=1001"), false, "UTF-8", "spreadid="));
	}

	@Test
	public void gotoUrlVisitsThePageByGetOrPost() throws Exception {
		String count = url("API/AgentInterface.aspx?op=SpreadCount&AgentID=1001");
		int before = new JSONObject(HttpUtil.getRequest(count)).getInt("TodayCount");
		UrlUtil.gotoUrl(url("share/Default.aspx?SpreadID=2&agentid=1001"), false);
		UrlUtil.gotoUrl(url("share/Default.aspx?SpreadID=3&agentid=1001"), true);
		UrlUtil.gotoUrl("http://127.0.0.1:1/", false);
		assertEquals(before + 2, new JSONObject(HttpUtil.getRequest(count)).getInt("TodayCount"));
	}

	@Test
	public void getCodeStringReadsTheFileBom() throws Exception {
		String[][] cases = { { "UTF-8", "UTF-8" }, { "UTF-16LE", "Unicode" }, { "UTF-16BE", "UTF-16BE" }, { "GBK", "GBK" } };
		for (String[] c : cases) {
			File f = File.createTempFile("code", ".txt");
			FileOutputStream out = new FileOutputStream(f);
			out.write(((c[0].equals("GBK") ? "" : "\ufeff") + "分润规则").getBytes(c[0]));
			out.close();
			assertEquals(c[0], c[1], UrlUtil.getCodeString(f.getPath()));
		}
	}

	@Test
	public void pageEncodingIsToldByItsBom() throws Exception {
		// charset and bom of the page, getCodeStringFromUrl's answer, getFileEncode's answer
		String[][] cases = { { "UTF-8", "1", "UTF-8", "UTF-8" }, { "UTF-16LE", "1", "Unicode", "Unicode" },
				{ "UTF-16BE", "1", "UTF-16BE", "Unicode big endian" }, { "GBK", "0", "GBK", "ANSI" } };
		for (String[] c : cases) {
			String page = url("wap/bylg.aspx?charset=" + c[0] + "&bom=" + c[1]);
			assertEquals(c[0], c[2], UrlUtil.getCodeStringFromUrl(page));
			assertEquals(c[0], c[3], UrlUtil.getFileEncode(page));
		}
		assertEquals("GBK", UrlUtil.getCodeStringFromUrl("http://127.0.0.1:1/"));
		assertEquals("", UrlUtil.getFileEncode("http://127.0.0.1:1/"));
	}

	@Test
	public void doPostHttpGetsTheShoppingReplyToWhatItSent() throws Exception {
		JSONObject reply = new JSONObject(HttpClient.doPostHttp("{\"shop\":\"悦购\",\"goods\":[1,2]}", "8088"));
		assertEquals("0", reply.getString("status"));
		assertEquals(2, reply.getInt("count"));
		assertEquals("悦购", reply.getJSONObject("result").getString("shop"));
		assertEquals("-1", new JSONObject(HttpClient.doPostHttp("not json", "8088")).getString("status"));
	}
}
