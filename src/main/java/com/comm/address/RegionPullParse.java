/*
 * Walks a pull parser over the district list and keeps the districts of one city as Region
 * objects.
 */
package com.comm.address;

import com.comm.util.tools.Logs;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads res/xml/region.xml: &lt;region id="110105" name="朝阳区" cityid="110100"/&gt; elements.
 */
public class RegionPullParse {

	/**
	 * The districts whose cityid is the given one, in document order; an empty list when none
	 * match, the parser is null or the XML is bad.
	 */
	public static ArrayList<Region> ParseXml(XmlPullParser parser, String cityid) {
		ArrayList<Region> list = new ArrayList<Region>();
		if (parser == null) {
			return list;
		}
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Exact string match on the cityid attribute: "110100" keeps the sample's 110105,
				// and a null cityid matches nothing.
				if (event == XmlPullParser.START_TAG && "region".equals(parser.getName())
						&& cityid != null
						&& cityid.equals(parser.getAttributeValue(null, "cityid"))) {
					list.add(new Region(parser.getAttributeValue(null, "id"),
							parser.getAttributeValue(null, "name")));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Districts found before a parse error stay in the returned list.
			Logs.p(e);
		}
		return list;
	}
}
