/*
 * Streams a JasperReports report that earlier code described in the HTTP session. The session
 * gives the user, the report file name, the parameter map, the output type and a JDBC connection;
 * without the user, file or connection the request gets 404. The report is filled, then one branch
 * picks the exporter and sets content type and disposition on the response before any bytes are
 * written, and the export writes straight to the response stream.
 */
package gen.servlet;

import gen.common.GenConstants;
import gen.common.UserInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

/**
 * Shows the report that GenLib.runReport prepared: the compiled report named in the session is
 * loaded from the user's system report path, filled with the session's parameters on the
 * session's connection (which stays open: it belongs to the application module) and written as
 * PDF (25), Word (24), Excel (23) or CSV (22).
 */
public class JasperReportsCallerServlet extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // getSession() creates a session if none exists; the attribute checks below then send 404
        // for it.
        HttpSession session = request.getSession();
        UserInfo user = (UserInfo)session.getAttribute(GenConstants.USER_KEY);
        String reportFile = (String)session.getAttribute(GenConstants.JASPER_REP_PATH);
        // Unchecked cast: the session attribute must be a Map with String keys.
        Map<String, Object> parameters = (Map<String, Object>)session.getAttribute(GenConstants.JASPER_REPORT_MAP_PARAM);
        Object printType = session.getAttribute(GenConstants.REPORT_TYPE_PARAM_KEY);
        Connection con = (Connection)session.getAttribute(GenConstants.JASPER_CONNECTION_PARAM);
        if (user == null || reportFile == null || con == null) {
            response.sendError(404);
            return;
        }
        // With no type stored, PDF is used; a stored value that is not a number throws
        // NumberFormatException, and any number matching no branch also falls through to PDF.
        int type = printType == null ? GenConstants.PDF_REPORT_NUM : Integer.parseInt(printType.toString());
        // Drops the extension for the download name, so sales.jasper gives sales; the file name
        // must contain a dot.
        String name = reportFile.substring(0, reportFile.lastIndexOf('.'));
        // The report path is joined by plain concatenation, so it must end with a separator; a
        // missing file throws an IOException, which is not wrapped.
        try (InputStream report = new FileInputStream(user.getSystemReportPath() + reportFile)) {
            // The fill receives a copy, so the session's parameter map itself is not handed to
            // JasperReports.
            JasperPrint print = JasperFillManager.fillReport(report, parameters == null ? new HashMap<String, Object>()
                                                                                      : new HashMap<String, Object>(parameters), con);
            OutputStream out = response.getOutputStream();
            Exporter exporter;
            if (type == GenConstants.WORD_REPORT_NUM) {
                exporter = new JRDocxExporter();
                exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
                // Headers are set before the exporter writes any bytes, because headers set after
                // the response is committed are ignored.
                send(response, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "attachment", name + ".docx");
            } else if (type == GenConstants.EXCEL_REPORT_NUM) {
                exporter = new JRXlsxExporter();
                exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
                send(response, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "attachment", name + ".xlsx");
            } else if (type == GenConstants.CSV_REPORT_NUM) {
                exporter = new JRCsvExporter();
                // CSV is character data, so it goes through a writer with the configured encoding
                // rather than a byte stream.
                exporter.setExporterOutput(new SimpleWriterExporterOutput(out, GenConstants.DEFAULT_CHAR_ENCODING));
                send(response, "text/csv; charset=UTF-8", "attachment", name + ".csv");
            } else {
                exporter = new JRPdfExporter();
                exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
                // PDF is sent inline so the browser shows it, while the other formats are
                // downloaded as attachments.
                send(response, "application/pdf", "inline", name + ".pdf");
            }
            exporter.setExporterInput(new SimpleExporterInput(print));
            exporter.exportReport();
            out.flush();
        } catch (JRException e) {
            // Fill and export failures reach the container as ServletException.
            throw new ServletException(e);
        }
    }

    /**
     * The file name is quoted in Content-Disposition so names containing spaces stay whole.
     */
    private static void send(HttpServletResponse response, String contentType, String disposition, String fileName) {
        response.setContentType(contentType);
        response.setHeader("Content-Disposition", disposition + "; filename=\"" + fileName + "\"");
    }
}
