/*
 * Walks a pull parser over the city list and keeps the cities of one province as City objects.
 */
package com.comm.address;

import com.comm.util.tools.Logs;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads res/xml/city.xml: &lt;city id="110100" name="北京市" provinceid="110000"/&gt; elements.
 */
public class CityPullParse {

	/**
	 * The cities whose provinceid is the given one, in document order; an empty list when none
	 * match, the parser is null or the XML is bad.
	 */
	public static ArrayList<City> ParseXml(XmlPullParser parser, String provinceid) {
		ArrayList<City> list = new ArrayList<City>();
		if (parser == null) {
			return list;
		}
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Matching is exact string equality on the attribute: with "110000" the sample
				// element's city 110100 is kept; a null provinceid matches nothing.
				if (event == XmlPullParser.START_TAG && "city".equals(parser.getName())
						&& provinceid != null
						&& provinceid.equals(parser.getAttributeValue(null, "provinceid"))) {
					list.add(new City(parser.getAttributeValue(null, "id"),
							parser.getAttributeValue(null, "name")));
				}
				// Moves the parser forward, so one parser serves one call; a later call needs a
				// new parser.
				event = parser.next();
			}
		} catch (Exception e) {
			Logs.p(e);
		}
		return list;
	}
}
