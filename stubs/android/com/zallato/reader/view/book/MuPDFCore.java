// Stand-in for MuPDF's MuPDFCore (its native library can't be had): opening a PDF, page count,
// page size, drawing a page patch into a Bitmap, link rectangles and link hits are done by
// PDFBox. Page units are PDF points from the page's top-left corner; page indexes are 0-based.
package com.zallato.reader.view.book;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {
	public String resourceName;
	private final PDDocument doc;
	private final PDFRenderer renderer;

	public MuPDFCore(String path) throws IOException {
		doc = Loader.loadPDF(new File(path));
		renderer = new PDFRenderer(doc);
	}

	public synchronized int countPages() {
		return doc.getNumberOfPages();
	}

	// Size of the page as shown, in points (a page turned by 90 or 270 degrees swaps its sides).
	public synchronized PointF getPageSize(int page) {
		PDPage p = doc.getPage(page);
		PDRectangle box = p.getCropBox();
		if (p.getRotation() % 180 != 0) {
			return new PointF(box.getHeight(), box.getWidth());
		}
		return new PointF(box.getWidth(), box.getHeight());
	}

	// Draws the page scaled to sizeX x sizeY pixels and copies the window at (patchX, patchY) of
	// patchW x patchH pixels into bm.
	public synchronized void drawPage(int page, Bitmap bm, int sizeX, int sizeY, int patchX, int patchY,
			int patchW, int patchH) {
		PointF size = getPageSize(page);
		BufferedImage img = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// PDFBox clears the page with the background colour before drawing it
		g.setBackground(Color.WHITE);
		g.translate(-patchX, -patchY);
		try {
			renderer.renderPageToGraphics(page, g, sizeX / size.x, sizeY / size.y);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			g.dispose();
		}
		bm.setPixels(img.getRGB(0, 0, patchW, patchH, null, 0, patchW), 0, patchW, 0, 0, patchW, patchH);
	}

	// Target page of the first link containing (x, y), or -1.
	public synchronized int hitLinkPage(int page, float x, float y) {
		for (LinkInfo link : getPageLinks(page)) {
			if (link.contains(x, y)) {
				return link.pageNumber;
			}
		}
		return -1;
	}

	// The page's links that lead to a page of this document.
	public synchronized LinkInfo[] getPageLinks(int page) {
		List<LinkInfo> links = new ArrayList<LinkInfo>();
		try {
			PDPage p = doc.getPage(page);
			PDRectangle box = p.getCropBox();
			for (PDAnnotation a : p.getAnnotations()) {
				if (!(a instanceof PDAnnotationLink)) {
					continue;
				}
				PDAnnotationLink link = (PDAnnotationLink) a;
				PDDestination dest = link.getDestination();
				if (dest == null && link.getAction() instanceof PDActionGoTo) {
					dest = ((PDActionGoTo) link.getAction()).getDestination();
				}
				if (dest instanceof PDNamedDestination) {
					dest = doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
				}
				if (!(dest instanceof PDPageDestination)) {
					continue;
				}
				// PDF rectangles count up from the bottom-left corner.
				PDRectangle r = link.getRectangle();
				links.add(new LinkInfo(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
						r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY(),
						((PDPageDestination) dest).retrievePageNumber()));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return links.toArray(new LinkInfo[links.size()]);
	}
}
