/*
 * Builds a named QPProperty from a property element whose value comes from one child: a content
 * reference, a string, an array or a dict. Child results are only held in fields while the
 * children are parsed; the property itself is built in didEndElement. At that point a held
 * reference takes precedence over a held item.
 */
package com.zallato.reader.model.book.core;

class QPParserProperty extends QPParserState {
	/**
	 * Holds the last string, array or dict result merged from a child.
	 */
	private QPItem item;
	private String name;
	/**
	 * Holds the content-reference child's result; when set, it decides the property type.
	 */
	private QPReference reference;

	public QPParserProperty() {
		super(QPStateType.QPStateProperty);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateContentRef) {
			// A later child of the same kind overwrites the earlier one, so only the last value is
			// kept.
			setReference((QPReference) state.getResult());
		} else if (state.getType() == QPStateType.QPStateString || state.getType() == QPStateType.QPStateArray
				|| state.getType() == QPStateType.QPStateDict) {
			setItem((QPItem) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			setName(QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeName)));
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateContentRef))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStateContentRef, elementName);
			state.didStartElement(elementName);
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateString))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStateString, elementName);
			state.didStartElement(elementName);
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateArray))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStateArray, elementName);
			state.didStartElement(elementName);
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateDict))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStateDict, elementName);
			state.didStartElement(elementName);
		}
	}

	@Override
	protected void didEndElement(String elementName) {
		// When no reference is held, a value child must have been merged, as getItem() is read for
		// its type.
		QPItemType type = QPItemType.QPItemString;
		if (getReference() != null) {
			type = QPItemType.QPItemReference;
		} else {
			type = getItem().getType();
		}
		// The property is created with an empty item of the chosen type, and the switch copies the
		// held value into it.
		setResult(QPProperty.propertyWithName(getName(), type));
		switch (type) {
			case QPItemString:
				((QPProperty) getResult()).item.setString(getItem().getString());
				break;

			case QPItemArray:
				// Elements are added one by one into the new property's array, not shared with the
				// parsed item's array.
				for (Object item : getItem().getArray().objects) {
					((QPProperty) getResult()).item.getArray().add((QPObject) item);
				}
				break;

			case QPItemReference:
				((QPProperty) getResult()).item.setReference(getReference());
				// The reference is registered so it is collected along with page and outline
				// references.
				super.getReferences().add(((QPProperty) getResult()).item.getReference());
				break;

			case QPItemDictionary:
				// Dictionary entries are copied one by one into the property's own item.
				for (Object item : getItem().dictionary.objects) {
					((QPProperty) getResult()).item.dictionary.add((QPObject) item);
				}
				break;

			default:
				// Any other item type leaves the new property's item as created.
				break;
		}
	}

	QPItem getItem() {
		return item;
	}

	void setItem(QPItem item) {
		this.item = item;
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	QPReference getReference() {
		return reference;
	}

	void setReference(QPReference reference) {
		this.reference = reference;
	}
}
