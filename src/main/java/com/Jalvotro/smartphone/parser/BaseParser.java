package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.exception.ResponseException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

/**
 * Base of the SAX parsers of the camera's XML replies. currentTag holds the element whose text is
 * being read, and is null between elements, so whitespace after an end tag reaches no field.
 */
public abstract class BaseParser<T> extends DefaultHandler {

	protected String currentTag;

	/**
	 * Parses the reply saved at filePath and returns what the subclass built from it.
	 */
	public T parse(String filePath) throws ResponseException {
		try {
			String xml = new String(Files.readAllBytes(new File(filePath).toPath()), Charset.forName("UTF-8"));
			if (!hasRootElement()) {
				// a run of top-level elements: wrap it in one root so that it is a document
				xml = "<Root>" + xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</Root>";
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), this);
		} catch (Exception e) {
			throw new ResponseException("cannot parse " + filePath, e);
		}
		return getResponse();
	}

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
