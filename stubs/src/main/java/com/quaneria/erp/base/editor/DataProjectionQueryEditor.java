/*
 * Stand-in for the client's query card editor ("Veri Derleme Sorgusu"): a Composite holding the card, its HQL text
 * (kept in step with the card's HqlQuery), its parameter-script text and a preview table.
 */
package com.quaneria.erp.base.editor;

import com.quaneria.bui.model.BasicDataColumnMeta;
import com.quaneria.bui.model.BasicRemoteDataset;
import com.quaneria.erp.base.hql.HqlSchemaData;
import com.quaneria.erp.base.hql.HqlServer;
import com.quaneria.erp.base.objects.DataProjectionQuery;
import com.quaneria.relax.client.ErpServer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.boot.Metadata;

import java.io.Serializable;

public class DataProjectionQueryEditor extends Composite {
    private final DataProjectionQuery card;
    private final HqlSchemaData savedSchema;
    private final CTabFolder tabs;
    private final StyledText hqlText;
    private final StyledText scriptText;
    private final CTabItem previewTab;
    private final Table previewTable;
    private boolean modified;

    public DataProjectionQueryEditor(Composite parent, DataProjectionQuery card) {
        super(parent, SWT.NONE);
        this.card = card;
        this.savedSchema = schemaOf(card.getQueryCode());
        setLayout(new FillLayout());
        tabs = new CTabFolder(this, SWT.BORDER);
        hqlText = new StyledText(tabs, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        hqlText.setText(card.getHqlQuery() != null ? card.getHqlQuery() : "");
        hqlText.addModifyListener(e -> {
            card.setHqlQuery(hqlText.getText());
            markModified();
        });
        scriptText = new StyledText(tabs, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        scriptText.setText(card.getScriptCode() != null ? card.getScriptCode() : "");
        scriptText.addModifyListener(e -> {
            card.setScriptCode(scriptText.getText());
            markModified();
        });
        previewTable = new Table(tabs, SWT.BORDER | SWT.FULL_SELECTION);
        previewTable.setHeaderVisible(true);
        tab("HQL", hqlText);
        tab("Parameter script", scriptText);
        previewTab = tab("Preview", previewTable);
        tabs.setSelection(0);
    }

    /** Opens a window with an editor for the saved card of this code. */
    public static DataProjectionQueryEditor open(Display display, String code) {
        DataProjectionQuery card = ErpServer.inTransaction(session -> session
                .createQuery("from DataProjectionQuery where code = :code", DataProjectionQuery.class)
                .setParameter("code", code).uniqueResult());
        if (card == null) {
            throw new IllegalArgumentException("No saved query card with code '" + code + "'.");
        }
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        DataProjectionQueryEditor editor = new DataProjectionQueryEditor(shell, card);
        shell.setText(editor.getTitle());
        shell.setSize(900, 600);
        shell.open();
        return editor;
    }

    /** The Hibernate metadata of the entities the user may query. */
    public static Metadata a(IProgressMonitor monitor) {
        return ErpServer.metadata();
    }

    /** The edited card. */
    public Object k_() {
        return card;
    }

    public DataProjectionQuery getDataProjectionQuery() {
        return card;
    }

    /** The HQL text widget. */
    public Object a() {
        return hqlText;
    }

    public StyledText getParameterScriptText() {
        return scriptText;
    }

    /** The schema of the card's saved query code, null when it has none or it does not compile. */
    public HqlSchemaData c() {
        return savedSchema;
    }

    public String getTitle() {
        return (modified ? "*" : "") + "Veri Derleme Sorgusu - " + card.getCode();
    }

    public boolean isModified() {
        return modified;
    }

    /** Shows the card as modified; saving stays with the user. */
    private void markModified() {
        modified = true;
        if (getParent() == getShell()) {
            getShell().setText(getTitle());
        }
    }

    /** Sets the parameter-script text and its compiled class (null to clear). */
    public void setParameterScript(String text, String compiledClass, byte[] compiledData) {
        scriptText.setText(text != null ? text : "");
        card.setScriptCode(text);
        card.setScriptClass(compiledClass);
        card.setScriptData(compiledData);
        markModified();
    }

    /** Shows the rows on the preview tab. */
    public void showPreview(BasicRemoteDataset dataset) {
        previewTable.removeAll();
        for (TableColumn column : previewTable.getColumns()) {
            column.dispose();
        }
        BasicDataColumnMeta[] columns = dataset.getDataColumnsOnly();
        for (BasicDataColumnMeta meta : columns) {
            TableColumn column = new TableColumn(previewTable, SWT.LEFT);
            column.setText(meta.Alias != null ? meta.Alias : meta.Caption != null ? meta.Caption : "");
            column.setWidth(120);
        }
        for (int r = 0; dataset.Rows != null && r < dataset.Rows.length; r++) {
            TableItem item = new TableItem(previewTable, SWT.NONE);
            for (int c = 0; c < columns.length; c++) {
                Serializable value = dataset.a(r, dataset.Rows[r], columns[c].Index);
                item.setText(c, value != null ? value.toString() : "");
            }
        }
        tabs.setSelection(previewTab);
    }

    public Table getPreviewTable() {
        return previewTable;
    }

    private CTabItem tab(String text, org.eclipse.swt.widgets.Control control) {
        CTabItem item = new CTabItem(tabs, SWT.NONE);
        item.setText(text);
        item.setControl(control);
        return item;
    }

    private static HqlSchemaData schemaOf(String queryCode) {
        if (queryCode == null || queryCode.trim().isEmpty()) {
            return null;
        }
        try {
            return HqlServer.compile(queryCode);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
