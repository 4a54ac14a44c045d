/*
 * Singleton pull parser that turns a UTF-8 XML stream into a QPDocument. Each start tag pushes a
 * QPParserState chosen by the element name. End tags pop it and merge its result into the state
 * below, and popping the last state makes its result the document. Text is kept only by option and
 * string states. clear runs first, so the one instance can be reused, but its stack and document
 * are shared instance fields.
 */
package com.zallato.reader.model.book.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class QPParser {

	/**
	 * Classes, Elements and QPStateType must keep the same order. Index i of each array names the
	 * state type with ordinal i, because classNameByType, elementNameByType and parseWithData all
	 * index by ordinal.
	 */
	static String[] Classes = { "QPParserDict", "QPParserPage", "QPParserArray", "QPParserOption", "QPParserString", "QPParserOverlay", "QPParserProperty", "QPParserPageList", "QPParserQuickPage", "QPParserContentRef",
			"QPParserOverlayList", "QPParserPageOutline", "QPParserPropertyList", "QPParserOverlayOutline", "QPParserPageOutlineList",
			"QPParserOverlayOutlineList" };

	static String[] Elements = { "dict", "page", "array", "option", "string", "overlay", "property", "pages", "quickPage", "contentRef", "overlays",
			"pageOutline", "properties", "overlayOutline", "pageOutlines", "overlayOutlines" };

	/**
	 * Indexed by QPAttributeKind ordinal in attributeNameByKind, so the order must match that
	 * enum.
	 */
	static String[] Attributes = { "name", "page", "type", "title", "number", "parent", "target", "isLeaf", "desc" };

	static List<String> ClassNames = Arrays.asList(QPParser.Classes);
	static List<String> ElementNames = Arrays.asList(QPParser.Elements);
	static List<String> AttributeNames = Arrays.asList(QPParser.Attributes);
	static QPParser parser = null;

	QPParserState current;
	protected QPDocument document;

	String path = null;
	protected XmlPullParser xmlParser = null;

	Stack<QPParserState> states = new Stack<QPParserState>();

	private QPParser() {
	};

	QPParserState stateByType(QPStateType type) {
		QPParserState result = QPParserState.stateWithType(type);
		result.parser = this;
		return result;
	}

	public static QPParser getInstance() {
		if (parser == null) {
			parser = new QPParser();
		}
		return parser;
	}

	/**
	 * Returns null on an empty stack. Otherwise the popped state finishes and its result is merged
	 * into the new top state. When nothing is left, the root's result replaces the document
	 * created at START_DOCUMENT.
	 */
	QPParserState popState(String elementName) {
		QPParserState result;
		if (this.states.isEmpty()) {
			result = null;
		} else {
			result = this.states.pop();
			result.didEndElement(elementName);
			if (!this.states.empty()) {
				this.current = this.states.lastElement();
				this.current.mergeResult(result);
			} else {
				this.document = (QPDocument) result.getResult();
			}
		}
		return result;
	}

	QPParserState pushStateByType(QPStateType type, String elementName) {
		QPParserState result = stateByType(type);
		if (result != null) {
			this.current = result;
			this.states.push(result);
			result.parser = this;
		}
		result.didStartElement(elementName);
		return result;
	}

	/**
	 * Returns true only when the whole stream was read without an exception; any exception is
	 * printed and gives false.
	 */
	boolean parseWithData(InputStream inStream) {
		this.clear();
		boolean parseResult = false;

		int eventType;
		String nodeName = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			this.xmlParser = factory.newPullParser();

			this.xmlParser.setInput(inStream, "UTF-8");

			for (eventType = this.xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = this.xmlParser.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					document = new QPDocument(this.path);
					break;

				case XmlPullParser.START_TAG:
					nodeName = this.xmlParser.getName();
					// An element name missing from Elements gives index -1, so values()[-1] throws
					// and the parse returns false.
					pushStateByType(QPStateType.values()[ElementNames.indexOf(nodeName)], nodeName);
					break;

				case XmlPullParser.END_TAG:
					popState(nodeName);
					break;

				// Whitespace-only text is dropped. Trimmed text goes into the top state's result
				// only for option and string states; other states ignore it.
				case XmlPullParser.TEXT:
					String value = QPParser.getInstance().xmlParser.getText().trim();
					if (value.length() > 0) {
						QPParserState current = states.lastElement();
						switch (current.getType()) {
						case QPStateOption:
							((QPReferenceOption) current.getResult()).setValue(value);
							break;
						case QPStateString:
							((QPItem) current.getResult()).setString(value);
							break;
						default:
							break;
						}
					}
					break;
				}

			}
			if (inStream != null) {
				inStream.close();
			}
			parseResult = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseResult;
	}

	static String classNameByType(QPStateType type) {
		if (ClassNames == null) {
			ClassNames = Arrays.asList(QPParser.Classes);
		}
		return ClassNames.get(type.ordinal());
	}

	static String elementNameByType(QPStateType type) {
		if (ElementNames == null) {
			ElementNames = Arrays.asList(QPParser.Elements);
		}
		return ElementNames.get(type.ordinal());
	}

	static String attributeNameByKind(QPAttributeKind kind) {
		if (AttributeNames == null) {
			AttributeNames = Arrays.asList(QPParser.Attributes);
		}
		return AttributeNames.get(kind.ordinal());
	}

	/**
	 * Empties the state stack and releases the previous document's resources before a new parse.
	 */
	void clear() {
		if (this.states != null) {
			this.states.removeAllElements();
		}
		if (this.document != null) {
			this.document.removeAllResources();
		}
		this.document = null;
	}

}
