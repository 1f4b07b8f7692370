/*
 * Stand-in for the client's report exporter factory: plain text with JasperReports' text exporter; markdown and
 * structured JSON (rows and groups) from the printed texts, grouped into rows by their position on the page.
 */
package com.quaneria.reporting.export;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.type.BandTypeEnum;
import net.sf.jasperreports.export.ExporterConfiguration;
import net.sf.jasperreports.export.ExporterInputItem;
import net.sf.jasperreports.export.ReportExportConfiguration;
import net.sf.jasperreports.export.SimpleTextExporterConfiguration;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.WriterExporterOutput;

public final class d {
    private d() {
    }

    /** The exporter of {@code type}: 11 text, 12 markdown, 13 structured JSON (rows and groups). */
    public static JRAbstractExporter a(JasperReportsContext context, int type) {
        if (type == 11) {
            JRTextExporter exporter = new JRTextExporter(context);
            SimpleTextReportConfiguration configuration = new SimpleTextReportConfiguration();
            configuration.setCharWidth(6f);
            configuration.setCharHeight(14f);
            exporter.setConfiguration(configuration);
            SimpleTextExporterConfiguration output = new SimpleTextExporterConfiguration();
            output.setTrimLineRight(true);
            output.setLineSeparator("\n");
            exporter.setConfiguration(output);
            return exporter;
        }
        if (type == 12 || type == 13)
            return new RowsExporter(context, type == 12);
        throw new IllegalArgumentException("No exporter of type " + type + ".");
    }

    /** One printed line: the texts at the same height of a page, left to right, and the band they come from. */
    private static final class Row {
        final int page;
        final int y;
        final BandTypeEnum band;
        final String group;
        final List<JRPrintText> texts = new ArrayList<>();
        final List<Integer> xs = new ArrayList<>();

        Row(int page, int y, BandTypeEnum band, String group) {
            this.page = page;
            this.y = y;
            this.band = band;
            this.group = group;
        }
    }

    /** Writes the rows of the printed texts as markdown or as JSON. */
    private static final class RowsExporter
            extends JRAbstractExporter<ReportExportConfiguration, ExporterConfiguration, WriterExporterOutput, JRExporterContext> {
        private final boolean markdown;

        RowsExporter(JasperReportsContext context, boolean markdown) {
            super(context);
            this.markdown = markdown;
        }

        @Override
        public void exportReport() throws JRException {
            ensureInput();
            List<Row> rows = new ArrayList<>();
            String name = null;
            int pages = 0;
            for (ExporterInputItem item : exporterInput.getItems()) {
                JasperPrint print = item.getJasperPrint();
                name = print.getName();
                for (JRPrintPage page : print.getPages())
                    collect(page.getElements(), 0, 0, ++pages, rows);
            }
            rows.sort(Comparator.<Row>comparingInt(row -> row.page).thenComparingInt(row -> row.y));
            try {
                Writer writer = getExporterOutput().getWriter();
                writer.write(markdown ? markdown(rows) : json(name, pages, rows));
                writer.flush();
            } catch (IOException e) {
                throw new JRException(e);
            } finally {
                getExporterOutput().close();
            }
        }

        private static void collect(List<JRPrintElement> elements, int originX, int originY, int page, List<Row> rows) {
            for (JRPrintElement element : elements) {
                int x = originX + element.getX();
                int y = originY + element.getY();
                if (element instanceof JRPrintFrame) {
                    JRPrintFrame frame = (JRPrintFrame) element;
                    collect(frame.getElements(), x + frame.getLineBox().getLeftPadding(), y + frame.getLineBox().getTopPadding(), page, rows);
                    continue;
                }
                if (!(element instanceof JRPrintText) || ((JRPrintText) element).getFullText() == null
                        || ((JRPrintText) element).getFullText().trim().isEmpty())
                    continue;
                Row row = null;
                for (Row candidate : rows)
                    if (candidate.page == page && candidate.y == y) row = candidate;
                if (row == null) {
                    BandTypeEnum band = element.getOrigin() != null ? element.getOrigin().getBandTypeValue() : BandTypeEnum.UNKNOWN;
                    row = new Row(page, y, band, element.getOrigin() != null ? element.getOrigin().getGroupName() : null);
                    rows.add(row);
                }
                int at = 0;
                while (at < row.xs.size() && row.xs.get(at) <= x) at++;
                row.xs.add(at, x);
                row.texts.add(at, (JRPrintText) element);
            }
        }

        private static String json(String name, int pages, List<Row> rows) {
            JsonArray array = new JsonArray();
            for (Row row : rows) {
                JsonObject object = new JsonObject().add("page", row.page).add("band", row.band.getName());
                if (row.group != null) object.add("group", row.group);
                JsonArray cells = new JsonArray();
                for (JRPrintText text : row.texts) cells.add(text.getFullText());
                array.add(object.add("cells", cells));
            }
            JsonObject out = new JsonObject();
            if (name != null) out.add("report", name);
            return out.add("pages", pages).add("rows", array).toString();
        }

        private static String markdown(List<Row> rows) {
            StringBuilder out = new StringBuilder();
            for (Row row : rows) {
                List<String> cells = new ArrayList<>();
                for (JRPrintText text : row.texts) cells.add(text.getFullText().replace("|", "\\|").replace('\n', ' '));
                if (row.band == BandTypeEnum.TITLE) {
                    out.append("# ").append(String.join(" ", cells)).append("\n\n");
                } else if (row.band == BandTypeEnum.DETAIL || row.band == BandTypeEnum.COLUMN_HEADER) {
                    out.append("| ").append(String.join(" | ", cells)).append(" |\n");
                    if (row.band == BandTypeEnum.COLUMN_HEADER)
                        out.append("|").append(" --- |".repeat(cells.size())).append("\n");
                } else {
                    out.append("\n").append(String.join("  ", cells)).append("\n\n");
                }
            }
            return out.toString();
        }

        @Override
        protected Class<ExporterConfiguration> getConfigurationInterface() {
            return ExporterConfiguration.class;
        }

        @Override
        protected Class<ReportExportConfiguration> getItemConfigurationInterface() {
            return ReportExportConfiguration.class;
        }

        @Override
        protected void ensureOutput() {
            if (exporterOutput == null)
                throw new IllegalStateException("No exporter output.");
        }

        @Override
        public String getExporterKey() {
            return null;
        }

        @Override
        public String getExporterPropertiesPrefix() {
            return "com.quaneria.reporting.export.";
        }
    }
}
