/*
 * Base page model: a page keeps its type, a resource-typed content reference and an overlay
 * collection bound to it. It also keeps its document, which is set or cleared as it enters or
 * leaves a QPPageCollection.
 */
package com.zallato.reader.model.book.core;

public class QPPage extends QPContent {

	private QPPageType type;
	private QPDocument document; 
	private QPReference content;

	private int pageNumber;

	/**
	 * properies is not created in the constructor, so it is null until setProperies is called.
	 */
	private QPOverlayCollection<QPOverlay> overlays; 
	private QPPropertyCollection<QPProperty> properies; 

	QPPage(QPPageType type) {
		this.setType(type);
		this.setOverlays(QPOverlayCollection.collectionWithPage(this));
		this.setContent(new QPReference(QPReferenceType.QPReferenceResource));
	};

	/**
	 * Default for page types with no stored index; setContentIndex does nothing here, and
	 * QPPDFPage overrides both.
	 */
	int contentIndex() {
		return -1;
	}

	void setContentIndex(int contentIndex) {

	}

	/**
	 * One-based position in the document's page list, so index 2 gives 3. A page with no document,
	 * or one not in the list (indexOf gives -1), gives 0. This is separate from the pageNumber
	 * field.
	 */
	int number() {
		return (this.getDocument() == null) ? 0 : (this.getDocument().getPages().indexOf(this) + 1);
	}

	@Override
	void didAddIntoCollection(QPCollection collection) {
		if (collection instanceof QPPageCollection<?>) {
			this.setDocument(((QPPageCollection<QPPage>) collection).getDocument());
		}
	}

	@Override
	void didRemoveFromCollection(QPCollection collection) {
		this.setDocument(null);
	}

	QPPage pageByType(QPPageType type) {
		QPPage result = null;
		switch (type) {
		case QPPageIMG:
			result = new QPImagePage();
			break;
		case QPPagePDF:
			result = new QPPDFPage();
			break;
		case QPPageHTML:
			result = new QPHTMLPage();
			break;

		default:
			break;
		}
		return result;
	}

	public QPPageType getType() {
		return type;
	}

	void setType(QPPageType type) {
		this.type = type;
	}

	QPDocument getDocument() {
		return document;
	}

	void setDocument(QPDocument document) {
		this.document = document;
	}

	public QPReference getContent() {
		return content;
	}

	void setContent(QPReference content) {
		this.content = content;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public QPOverlayCollection<QPOverlay> getOverlays() {
		return overlays;
	}

	void setOverlays(QPOverlayCollection<QPOverlay> overlays) {
		this.overlays = overlays;
	}

	public QPPropertyCollection<QPProperty> getProperies() {
		return properies;
	}

	void setProperies(QPPropertyCollection<QPProperty> properies) {
		this.properies = properies;
	}

}
