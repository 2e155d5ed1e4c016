/*
 * Walks a pull parser over the province list and returns every province element as a Province,
 * with no filtering.
 */
package com.comm.address;

import com.comm.util.tools.Logs;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads res/xml/province.xml: &lt;province id="110000" name="北京市"/&gt; elements.
 */
public class ProvincePullParse {

	/**
	 * Every province in document order; an empty list when the parser is null or the XML is bad
	 * (the provinces read before the error stay).
	 */
	public static ArrayList<Province> ParseXml(XmlPullParser parser) {
		ArrayList<Province> list = new ArrayList<Province>();
		if (parser == null) {
			return list;
		}
		try {
			// Starts from the parser's current event, so a parser that was already moved forward
			// skips the provinces before that point.
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "province".equals(parser.getName())) {
					list.add(new Province(parser.getAttributeValue(null, "id"),
							parser.getAttributeValue(null, "name")));
				}
				// Consumes the parser to the end, so it cannot be reused for another call.
				event = parser.next();
			}
		} catch (Exception e) {
			Logs.p(e);
		}
		return list;
	}
}
