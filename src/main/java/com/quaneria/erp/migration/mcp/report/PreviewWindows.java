package com.quaneria.erp.migration.mcp.report;

import com.quaneria.erp.migration.mcp.MigrationMcpSupport;
import com.quaneria.relax.system.objects.ReportDefinition;
import com.quaneria.reporting.viewer.i;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The preview windows of {@code report_preview}: a report viewer per preview, with a Publish
 * button for an unpublished design, and what became of each preview in this session.
 */
final class PreviewWindows {

	/** State of one preview window. */
	static final class PreviewState {
		/** The report code. */
		volatile String code;
		/** Whether the window offers Publish. */
		volatile boolean publishable;
		/** open, published or closed. */
		volatile String status;
		/** The reference once published. */
		volatile String reference;
		/** Why the last publish failed. */
		volatile String publishError;
	}

	private static final Map<String, PreviewState> PREVIEWS = new ConcurrentHashMap<>();

	private PreviewWindows() {}

	/** Opens a viewer window for {@code print} (on the UI thread) and returns its previewId. */
	static Object open(JasperPrint print, String title, ReportDefinition publishable) {
		String previewId = UUID.randomUUID().toString();
		PreviewState state = new PreviewState();
		state.code = title;
		state.publishable = publishable != null;
		state.status = "open";
		PREVIEWS.put(previewId, state);
		i window = new i(null, print, title) {
			@Override
			protected Control createContents(Composite parent) {
				Composite area = (Composite) super.createContents(parent);
				if (publishable != null) {
					Button publish = new Button(area, SWT.PUSH);
					publish.setText("Publish");
					publish.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
					publish.addListener(SWT.Selection, event -> publish(publishable, state, publish));
				}
				return area;
			}
		};
		window.open();
		window.getShell().addListener(SWT.Dispose, event -> {
			if (!"published".equals(state.status)) state.status = "closed";
		});
		return previewId;
	}

	/** The state of a preview, or null when the id is unknown in this session. */
	static PreviewState state(String previewId) {
		return PREVIEWS.get(previewId);
	}

	private static void publish(ReportDefinition publishable, PreviewState state, Button button) {
		try {
			NullProgressMonitor monitor = new NullProgressMonitor();
			ReportPublisher.Result result = ReportPublisher.run(
					() -> ReportPublisher.publish(monitor, new ReportPublisher.Document(publishable, null)));
			state.reference = String.valueOf(ReportPublisher.referenceOf(monitor, result.definition));
			state.publishError = null;
			state.status = "published";
			button.setEnabled(false);
		} catch (Exception e) {
			state.publishError = MigrationMcpSupport.messageOf(e);
		}
	}
}
