package com.Jalvotro.smartphone.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX parsers of the camera's XML replies. currentTag holds the element whose text is
 * being read, and is null between elements, so whitespace after an end tag reaches no field.
 */
public abstract class BaseParser<T> extends DefaultHandler {

	protected String currentTag;

	/** False where the reply is a run of elements with no root element around them. */
	protected boolean hasRootElement() {
		return true;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentTag = localName;
		onElementStart(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		onCharacters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentTag = null;
		onElementEnd(uri, localName, qName);
	}

	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	}

	protected abstract void onCharacters(char[] ch, int start, int length) throws SAXException;

	protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
	}

	protected abstract T getResponse();

	protected String getStringValue(char[] ch, int start, int length) {
		return new String(ch, start, length).trim();
	}

	protected int getIntValue(char[] ch, int start, int length) {
		return Integer.parseInt(getStringValue(ch, start, length));
	}
}
