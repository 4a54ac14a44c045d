/*
 * Root of a parsed book: it holds the source path, the page and overlay outline roots, the page
 * collection, a reference provider and the reference collection. The last three are built from
 * this document. Documents come from documentWithContentsOfLocalFile, which runs the shared parser
 * instance. Reserved property names used by overlays and outlines are resolved here by enum
 * ordinal.
 */
package com.zallato.reader.model.book.core;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class QPDocument extends QPContent {

	private String path;
	private QPPageOutline pageOutline;
	private QPOverlayOutline overlayOutline;
	private QPPageCollection<QPPage> pages;
	private QPReferenceProvider provider;

	public static List<String> ReservedNames;

	/**
	 * Order matters: stringByReservedName picks the word at a QPReservedName ordinal, so the enum
	 * and this array must list the names in matching order.
	 */
	public static String[] ReservedWords = new String[] { "__top__",
		"__left__", "__width__", "__height__",
		"__catalog__", "__zIndex__", "__pageIndex__", "__isPassive__",
		"fullScreenModeEnabled", "backgroundColor", "backgroundOpacity",
		"superoverlay", "superoverlayStateId", "hasreversibleAction" };

	QPReferenceCollection<QPReference> references;

	protected QPDocument (String path) {

		this.setPath(path);
		this.setPageOutline(new QPPageOutline(false));
		this.setOverlayOutline(new QPOverlayOutline(false));
		this.setPages(QPPageCollection.<QPPage>collectionWithDocument(this));
		this.setProvider(QPReferenceProvider.providerWithDocument(this));
		references = QPReferenceCollection
				.<QPReference>collectionWithDocument(this);
	}

	void updateReferences() {
		for (Object reference : references.objects) {
		}
	}

	void removeAllResources () {
		QPResourceManager.removeAllObjects(this.getPath());
	}

	/**
	 * Returns the parser's document only when parseWithData reports success, and null otherwise.
	 */
	public static QPDocument documentWithContentsOfLocalFile(InputStream in) {
		QPParser parser = QPParser.getInstance();
		boolean result = parser.parseWithData(in);
		return result ? parser.document : null;
	}

	/**
	 * The list is built lazily as a fixed-size view of ReservedWords. There are 14 words, so an
	 * ordinal of 14 or more throws IndexOutOfBoundsException.
	 */
	static String stringByReservedName(QPReservedName name) {
		if (ReservedNames == null) {
			ReservedNames = Arrays.asList(ReservedWords);
		}
		return ReservedNames.get(name.ordinal());
	}

	public String getFullTitle() {
		return null;
	}

	public String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}

	public QPPageCollection<QPPage> getPages() {
		return pages;
	}

	void setPages(QPPageCollection<QPPage> pages) {
		this.pages = pages;
	}

	public QPReferenceProvider getProvider() {
		return provider;
	}

	void setProvider(QPReferenceProvider provider) {
		this.provider = provider;
	}

	public QPPageOutline getPageOutline() {
		return pageOutline;
	}

	void setPageOutline(QPPageOutline pageOutline) {
		this.pageOutline = pageOutline;
	}

	public QPOverlayOutline getOverlayOutline() {
		return overlayOutline;
	}

	void setOverlayOutline(QPOverlayOutline overlayOutline) {
		this.overlayOutline = overlayOutline;
	}

}
