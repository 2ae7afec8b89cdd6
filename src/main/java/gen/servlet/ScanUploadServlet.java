/*
 * Stores a multipart upload in the upload directory of the session's user, together with a text
 * record of its form fields. Commons FileUpload parses the request, and the items are then handled
 * in order. Fields sent before the first file are written to a timestamp-named file, which is
 * renamed after that file; if no fields came first, the record is deleted.
 */
package gen.servlet;

import gen.common.GenConstants;
import gen.common.GenLib;
import gen.common.UserInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

public class ScanUploadServlet extends HttpServlet {

    public ScanUploadServlet() {
        super();
    }

    /**
     * GET requests are handled exactly as POST.
     */
    public void doGet(
            HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * The doPost method of the servlet. <br>
     *
     * This method is called when a form has its tag value method equals to
     * post.
     *
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @throws ServletException
     *             if an error occurred
     * @throws IOException
     *             if an error occurred
     */
    public void doPost(
            HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // The session must hold a UserInfo under USER_KEY; its path plus the upload suffix names
        // the directory for temporary items and saved files.
        UserInfo user = (UserInfo)request.getSession().getAttribute(GenConstants.USER_KEY);

        String tmpPath =
            user.getSystemFullPath() + GenLib.getUploadPathSuffix();
    
        File repository = new File(tmpPath);
        if (!repository.exists())
            repository.mkdirs();

        factory.setRepository(repository);
        String rowId = null;
        String tokenId = null;

        // Create a new file upload handler
        factory.setSizeThreshold(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD);
        // Items over the default threshold are buffered on disk in that directory; -1 sets no
        // limit on request size.
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setSizeMax(-1);

        // Parse the request
        List<FileItem> items = null;
        // A malformed request ends with 400 before any file is created.
        try {
            items = upload.parseRequest(request);
        } catch (FileUploadException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        Iterator<FileItem> iter = items.iterator();
        String fields = "";
        String fileName = "";
        long sizeInBytes = 0;
        // Form field values are collected in a temporary text file
        File fieldsFile = new File(tmpPath + System.currentTimeMillis());
        // The record's name is tmpPath plus the current millisecond time, with no extension.
        if (!fieldsFile.exists())
                fieldsFile.createNewFile();
        Writer fieldsWriter =
            new BufferedWriter(new FileWriter(fieldsFile));
            while (iter.hasNext()) {
                FileItem item = iter.next();
                // Any field sets the marker that is checked at the first file; rowId and tokenId
                // are matched ignoring case.
                if (item.isFormField()) {
                    fields = "FieldsTrue:";
                    String fieldName = item.getFieldName();
                    String value = item.getString();
                    if (fieldName.equalsIgnoreCase("rowId"))
                        rowId = value;
                    else
                        if (fieldName.equalsIgnoreCase("tokenId"))
                            tokenId = value;
                    // A field that arrives after a file item meets a closed writer; the catch
                    // prints the trace and the loop goes on.
                    try {
                        fieldsWriter.write(fieldName + " :  " + value);
                        fieldsWriter.write(System.getProperty("line.separator"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The first file item closes the record, and deletes it if no field came
                    // before.
                    if (fields.equals("FieldsTrue:")) {
                        fieldsWriter.close();
                    } else {
                        fieldsWriter.close();
                        fieldsFile.delete();
                    }
                    // Keep only the base name so the client cannot choose the target directory
                    fileName = FilenameUtils.getName(item.getName());
                    // For a client name like C:\scans\page.pdf this yields page.pdf; a size of 0,
                    // as from an empty file input, skips the write.
                    sizeInBytes = item.getSize();
                    // Write the uploaded file
                    if (fileName != null && sizeInBytes != 0) {
                
                        File uploadedFile = new File(tmpPath + fileName);
                        if (!uploadedFile.exists())
                            uploadedFile.createNewFile();
                        try {
                            item.write(uploadedFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For page.pdf the record becomes page_1.txt; later file items find the
                        // old path gone, so only the first file gets the record.
                        if (fieldsFile.exists()) {
                            fieldsFile.renameTo(new File(tmpPath + FilenameUtils.getBaseName(fileName) + "_1.txt"));
                        }
    
                    }
                }
            }
            // This close covers requests with only form fields, whose record keeps its timestamp
            // name.
            fieldsWriter.close();
    }
}
