/*
 * SAX handler that collects each element's trimmed text and, when the element ends, passes it to
 * the Levels setter matching the tag name. Tags with no setter, such as level and levels, are
 * ignored.
 */
package com.briletia.SniperAttack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the level file into levelList: one element per Levels field for each level, and the total.
 */
public class MyXMLHandler extends DefaultHandler {
	/**
	 * Static and replaced at every startDocument, so it holds only the last parsed file; a parse
	 * that fails partway leaves what was read up to the error.
	 */
	static Levels levelList;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		levelList = new Levels();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at each start tag, so a parent's text never mixes with a child's.
		text.setLength(0);
	}

	// Text may arrive in several pieces, so it is joined until the element ends.
	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// Matched on qName; a total that is not a number throws NumberFormatException out of the
		// parse, while trimming makes " 1 " read as 1.
		if (qName.equals("id"))
			levelList.setId(value);
		else if (qName.equals("enemy"))
			levelList.setEnemy(value);
		else if (qName.equals("bullets"))
			levelList.setBullets(value);
		else if (qName.equals("screen"))
			levelList.setScreen(value);
		else if (qName.equals("timePower"))
			levelList.setTimePower(value);
		else if (qName.equals("bulletPower"))
			levelList.setBulletPower(value);
		else if (qName.equals("total"))
			levelList.setTotal(Integer.parseInt(value));
	}
}
