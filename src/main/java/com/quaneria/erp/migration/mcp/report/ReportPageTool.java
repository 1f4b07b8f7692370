/*
 * Answers report_page by reading one printed page from a report viewer open in the client. call
 * parses the arguments and hands them to a ReadTask run through SwtUi.sync. The task lists the
 * viewers found in the display's visible shells, picks one by title or active state, and takes the
 * page from that viewer's JasperPrint. collect walks the page elements depth-first, flattening
 * frames into page-absolute positions and turning texts, images and linked elements into JSON,
 * with hyperlink describing each link. The task returns either the page result or an object
 * holding an error and the viewer list, which call turns into an error result.
 */
package com.quaneria.erp.migration.mcp.report;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.quaneria.common.UrlHandlerRegistry;
import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.client.mcp.McpToolResult;
import com.quaneria.relax.client.mcp.McpTool;
import com.quaneria.relax.client.mcp.tools.SwtUi;
import com.quaneria.reporting.viewer.ReportPreviewReader;
import com.quaneria.reporting.viewer.ViewerComposite;
import com.quaneria.reporting.viewer.i;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Reads the printed page of a report from an open report viewer: the texts and images with
 * position and hyperlink metadata.
 *
 * <p>The page model is the viewer's own {@link net.sf.jasperreports.engine.JasperPrint}; SWT is
 * only touched on the UI thread via {@link SwtUi}. Positions are page-absolute (nested frames are
 * flattened).</p>
 */
@Keep
@KeepClassMembers
public class ReportPageTool implements McpTool {

	/** Default cap on the returned elements. */
	private static final int DEFAULT_MAX_ELEMENTS = 500;

	@Override
	public String getName() {
		return "report_page";
	}

	@Override
	public String getDescription() {
		return "Read a page of a report that is open in a report viewer of the client "
				+ "(a 'Rapor Görüntüleyici' window, e.g. one opened by report_preview with show, or a viewer "
				+ "inside a screen) as JSON: the page's printed texts and images with position (x, y, width, "
				+ "height in points, page-absolute, sorted top to bottom) and hyperlink (type, reference/anchor/page, "
				+ "and for references 'target' = what this client resolves the link to - the tooltip the viewer shows, "
				+ "e.g. 'Satış Faturası / Kayıt No : 122104' - with 'resolved' false when no handler recognises it, "
				+ "i.e. a click would do nothing). Without arguments it reads the current page of the active viewer "
				+ "(else the first open one); 'window' picks a viewer by title substring, 'page' a page (1-based). "
				+ "'linksOnly' returns only elements that carry a link. The result also lists the open viewers.";
	}

	@Override
	public JsonObject getInputSchema() {
		JsonObject props = new JsonObject();
		props.add("window", MigrationMcpSupport.schemaProp("string",
				"Case-insensitive substring of the viewer window title (default: the active viewer, else the first open one)."));
		props.add("page", MigrationMcpSupport.schemaProp("integer", "Page number, 1-based (default: the page the viewer shows)."));
		props.add("linksOnly", MigrationMcpSupport.schemaProp("boolean", "Only elements that carry a hyperlink (default false)."));
		props.add("maxElements", MigrationMcpSupport.schemaProp("integer", "Cap on returned elements (default " + DEFAULT_MAX_ELEMENTS + ")."));
		return MigrationMcpSupport.objectSchema(props);
	}

	@Override
	public McpToolResult call(JsonObject args) throws Exception {
		var window = MigrationMcpSupport.optString(args, "window");
		// Page 0, the default, means the page the viewer currently shows; ReadTask resolves it.
		var page = MigrationMcpSupport.optInt(args, "page", 0);
		var linksOnly = MigrationMcpSupport.optBoolean(args, "linksOnly", false);
		// A maxElements of zero or below is raised to 1; e.g. -5 becomes 1, so at least one
		// element can be returned.
		var maxElements = Math.max(1, MigrationMcpSupport.optInt(args, "maxElements", DEFAULT_MAX_ELEMENTS));

		// All viewer and page access happens inside ReadTask, run through SwtUi.sync; this method
		// only turns its JsonObject into a result.
		JsonObject out = (JsonObject) SwtUi.sync(new ReadTask(window, page, linksOnly, maxElements));
		if (out.get("error") != null) {
			// The task signals failure through an "error" member; the viewer list is appended so
			// the caller can choose a valid window.
			return McpToolResult.error(out.get("error").asString() + " Open viewers: " + out.get("viewers"));
		}
		return McpToolResult.text(out.toString());
	}

	/** Reads the viewers on the UI thread. */
	private record ReadTask(String window, int page, boolean linksOnly, int maxElements)
			implements SwtUi.Task {

		@Override
		public JsonObject run() {
			// Display.getCurrent() is null off a UI thread, so this task must run on the display's
			// thread.
			Display display = Display.getCurrent();
			var viewers = findViewers(display);
			var registered = new JsonArray();
			for (var viewer : viewers) {
				// Every found viewer is listed with hasDocument from its reader's b(), and this
				// list is returned on success and on error alike.
				registered.add(new JsonObject().add("title", viewer.title).add("hasDocument", viewer.reader.b()));
			}

			Viewer target = null;
			// With window set, the first viewer whose reader.b() holds and whose title contains
			// the text is taken; without it, the first viewer flagged active is taken, with or
			// without a document.
			for (var viewer : viewers) {
				// Matched in Locale.ROOT, as in ReportContextTool. The first title match that shows a
				// document is taken.
				if (window != null ? viewer.reader.b()
						&& viewer.title.toLowerCase(Locale.ROOT).contains(window.toLowerCase(Locale.ROOT)) : viewer.active) {
					target = viewer;
					break;
				}
			}
			// Fallback only when no window was given: the first viewer whose reader.b() holds; a
			// window that matches nothing gets no fallback.
			if (target == null && window == null) {
				for (var viewer : viewers) {
					if (viewer.reader.b()) {
						target = viewer;
						break;
					}
				}
			}

			var out = new JsonObject();
			// An active viewer picked by the first loop can still lack a document here, which
			// yields "The report viewer shows no document." even when another viewer has one.
			if (target == null || !target.reader.b()) {
				out.add("error", viewers.isEmpty()
						? "No report viewer is open."
						: window != null
								? "No open report viewer with a document matches '" + window + "'."
								: "The report viewer shows no document.");
				out.add("viewers", registered);
				return out;
			}

			JasperPrint print = target.reader.a();
			List<JRPrintPage> pages = print.getPages();
			// Page numbers are 1-based, so page 3 gives index 2; a page of 0 or below uses the
			// reader's e() directly as the zero-based index.
			int pageIndex = page > 0 ? page - 1 : target.reader.e();
			// The message repeats the 1-based number: page 5 on a 3-page report gives "Page 5 does
			// not exist; the report has 3 page(s)."
			if (pageIndex < 0 || pageIndex >= pages.size()) {
				out.add("error", "Page " + (pageIndex + 1) + " does not exist; the report has " + pages.size() + " page(s).");
				out.add("viewers", registered);
				return out;
			}

			var elements = new ArrayList<JsonObject>();
			// Collection starts at origin (0,0), so top-level positions stay as printed.
			collect(pages.get(pageIndex).getElements(), 0, 0, linksOnly, elements);
			// Sorted by y, then x, so elements read top to bottom and left to right; ties on both
			// keep collection order because List.sort is stable.
			elements.sort(Comparator.<JsonObject>comparingInt(e -> e.get("y").asInt())
					.thenComparingInt(e -> e.get("x").asInt()));

			out.add("window", target.title);
			out.add("report", print.getName());
			out.add("pages", pages.size());
			out.add("page", pageIndex + 1);
			out.add("pageWidth", print.getPageWidth());
			out.add("pageHeight", print.getPageHeight());
			// elementCount is taken before the cap, so it can exceed the length of the elements
			// array.
			out.add("elementCount", elements.size());
			var array = new JsonArray();
			// At most maxElements of the sorted elements are returned; e.g. 620 elements with the
			// default cap give the first 500 and elementsTruncated true.
			for (int i = 0; i < elements.size() && i < maxElements; ++i) {
				array.add(elements.get(i));
			}
			if (elements.size() > maxElements) {
				out.add("elementsTruncated", true);
			}
			out.add("elements", array);
			out.add("viewers", registered);
			return out;
		}
	}

	private static List<Viewer> findViewers(Display display) {
		var viewers = new ArrayList<Viewer>();
		Shell active = display.getActiveShell();
		for (Shell shell : display.getShells()) {
			// Disposed and hidden shells contribute no viewers.
			if (shell.isDisposed() || !shell.isVisible()) continue;
			boolean isActive = shell == active;

			// A report viewer window: its shell data is the viewer.
			if (shell.getData() instanceof i) {
				// A shell whose data is an i contributes one viewer from its a(), titled by the
				// shell text, and its children are not searched.
				viewers.add(new Viewer(((i) shell.getData()).a(), shell.getText(), isActive));
				continue;
			}

			// Elsewhere every viewer composite in the shell is listed; only a visible one
			// counts as active.
			var composites = new ArrayList<ViewerComposite>();
			findComposites(shell, composites);
			for (var composite : composites) {
				// Composites in one shell all share its title, so 'window' cannot tell them apart
				// and the first matching one with a document wins.
				viewers.add(new Viewer(composite.a(), shell.getText(), isActive && composite.isVisible()));
			}
		}
		return viewers;
	}

	private static void findComposites(Composite composite, List<ViewerComposite> out) {
		// Recursion stops at a ViewerComposite, so a viewer composite nested inside another is not
		// listed separately; disposed children are skipped.
		for (Control child : composite.getChildren()) {
			if (child.isDisposed()) continue;
			if (child instanceof ViewerComposite) out.add((ViewerComposite) child);
			else if (child instanceof Composite) findComposites((Composite) child, out);
		}
	}

	/** Depth-first element walk: nested frames add their own offset, page members stay as they are. */
	private static void collect(List<JRPrintElement> elements, int originX, int originY,
			boolean linksOnly, List<JsonObject> out) {
		// A null element list, as from a frame without children, contributes nothing.
		if (elements == null) return;
		for (JRPrintElement element : elements) {
			int x = originX + element.getX();
			int y = originY + element.getY();

			// A frame is not emitted itself. Its children get its absolute origin plus its padding
			// added: a frame at (10,20) without padding and a child at (5,5) gives (15,25).
			if (element instanceof JRPrintFrame) {
				JRPrintFrame frame = (JRPrintFrame) element;
				collect(frame.getElements(), x + frame.getLineBox().getLeftPadding(),
						y + frame.getLineBox().getTopPadding(), linksOnly, out);
				continue;
			}

			// The link is built before the type checks so linksOnly can drop unlinked elements of
			// any kind, texts and images included.
			var link = element instanceof JRPrintHyperlink ? hyperlink((JRPrintHyperlink) element) : null;
			if (linksOnly && link == null) continue;

			JsonObject item;
			if (element instanceof JRPrintText) {
				String text = ((JRPrintText) element).getFullText();
				// A blank text that carries a link is kept, since the link is then its only
				// content.
				if ((text == null || text.trim().isEmpty()) && link == null) continue; // empty spacers carry nothing
				item = new JsonObject().add("type", "text").add("text", text != null ? text : "");
			}
			else if (element instanceof JRPrintImage) {
				item = new JsonObject().add("type", "image");
			}
			else if (link != null) {
				// Elements that are neither text nor image are emitted only when they carry a
				// link; the final else drops the rest.
				item = new JsonObject().add("type", "element");
			}
			else continue;

			// Width and height are the element's own; only x and y include frame offsets.
			item.add("x", x).add("y", y)
					.add("width", element.getWidth())
					.add("height", element.getHeight());
			if (link != null) item.add("link", link);
			out.add(item);
		}
	}

	private static JsonObject hyperlink(JRPrintHyperlink link) {
		var type = link.getHyperlinkTypeValue();
		// A missing or NONE type is treated as no link, and callers rely on null meaning that.
		if (type == null || type == HyperlinkTypeEnum.NONE) return null;

		var json = new JsonObject().add("type", type.getName());
		if (link.getHyperlinkReference() != null) {
			String reference = link.getHyperlinkReference();
			json.add("reference", reference);
			// The tooltip takes precedence for "target"; UrlHandlerRegistry.b is consulted only
			// when there is no tooltip.
			String target = link.getHyperlinkTooltip() != null
					? link.getHyperlinkTooltip()
					: UrlHandlerRegistry.b(reference);
			json.add("target", target != null ? target : "");
			// resolved is false when no target was found or it equals the reference; e.g. a
			// tooltip identical to the reference counts as unresolved.
			json.add("resolved", target != null && !target.equals(reference));
		} else if (link.getHyperlinkTooltip() != null) {
			// Without a reference the tooltip gets its own key, and no target or resolved is set.
			json.add("tooltip", link.getHyperlinkTooltip());
		}
		if (link.getHyperlinkAnchor() != null) json.add("anchor", link.getHyperlinkAnchor());
		if (link.getHyperlinkPage() != null) json.add("page", link.getHyperlinkPage().intValue());
		return json;
	}

	/**
	 * Pairs a reader with its window title and whether it counts as active when no window is
	 * named.
	 */
	private record Viewer(ReportPreviewReader reader, String title, boolean active) {}
}
