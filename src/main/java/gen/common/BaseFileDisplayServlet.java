/*
 * Servlet base that sends a stored file to the browser inline. The five-argument doGet is called
 * by a subclass with the path, a path mode and a watermark flag. It resolves the full path against
 * the session's root or system path, or uses it as given, and passes it to displayFile.
 * displayFile turns Word, Excel and PowerPoint files into PDF, applies the watermark if asked,
 * stores the final path in the session, streams it, and then deletes any generated copy. Video and
 * audio files get no body.
 */
package gen.common;

import com.sd.util.adf.JSFUtils;
import com.sd.util.db.DBUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;

public class BaseFileDisplayServlet extends HttpServlet {

    /**
     * A null or unknown pathType leaves requestedFile null. displayFile then throws a
     * NullPointerException from new File(null), and the catch below answers 404.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res, String filePath, String pathType, String waterMark) throws ServletException, IOException {
        String requestedFile = null;

        String rootPath = GenLib.getRootPath(req.getSession());
        String systemPath = GenLib.getSystemFullPath(req.getSession());

        // Modes are compared case-insensitively after trimming spaces. Root and system modes
        // simply join the base path and filePath as strings.
        if (pathType != null && pathType.trim().equalsIgnoreCase(GenConstants.PATH_TYPE_FILE)) // path as given
        {
            requestedFile = filePath;
        } else if (pathType != null && pathType.trim().equalsIgnoreCase(GenConstants.PATH_TYPE_ROOT)) // Root
        {
            requestedFile = rootPath + filePath;
        } else if (pathType != null && pathType.trim().equalsIgnoreCase(GenConstants.PATH_TYPE_SYSTEM)) // System
        {
            requestedFile = systemPath + filePath;
        }

        // The checks run after the path is resolved. A missing root path rejects the request even
        // in the use-as-given mode.
        if (filePath == null || filePath.trim().equals("") || filePath.trim().equals("/") || rootPath == null ||
            rootPath.trim().equals("")) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Any failure in conversion, watermarking or streaming that escapes displayFile becomes a
        // 404.
        try {
            displayFile(requestedFile, waterMark, res);
        } catch (Exception e) {
            System.err.println("Exception in FileDisplayServlet doGet -- " + e);
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }


    /**
     *
     * @param fullPath
     * @param waterMark
     * @param response
     */
    private void displayFile(String fullPath, String waterMark, HttpServletResponse response) throws IOException {
        File file = new File(fullPath);
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Video and audio return without writing anything, so the response is left unchanged.
        if (GenLib.isVideo(fullPath) || GenLib.isAudio(fullPath)) { // Video
            return;
        } else { // Others

            String fileName = file.getName();
            BufferedInputStream input = null;
            BufferedOutputStream output = null;
            File fileToDisplay = null;
            try {
                /* Convert office documents to PDF */

                     if (fullPath.toLowerCase().endsWith(".doc") || fullPath.toLowerCase().endsWith(".docx"))
                {
                       fullPath = GenLib.convertWordToPDF(fullPath);
                      }

                       if (fullPath.toLowerCase().endsWith(".xls") || fullPath.toLowerCase().endsWith(".xlsx"))
                {
                       fullPath = GenLib.convertExcelToPDF(fullPath);
                      }

                      if (fullPath.toLowerCase().endsWith(".ppt") || fullPath.toLowerCase().endsWith(".pptx"))
                {
                       fullPath = GenLib.convertPowerPointToPDF(fullPath);
                      }
                // The name sent to the browser takes the PDF extension after conversion, so
                // "report.docx" is sent as "report.pdf".
                if (fullPath.toLowerCase().endsWith(".pdf"))
                    fileName = FilenameUtils.getBaseName(fileName) + ".pdf";

                // The watermark step may return a new path, and that path is the one that gets
                // streamed.
                fullPath = addWaterMark(fullPath, waterMark);
                
                // The final path, which may be a temporary copy, is stored in the session under
                // "fullPath".
                JSFUtils.storeOnSession("fullPath", fullPath);
                      fileToDisplay = new File(fullPath);

                String contentType = getServletContext().getMimeType(fullPath);

                // reset drops any buffered headers and content. It must come before the headers
                // below and before getOutputStream.
                response.reset();
                response.setBufferSize(GenConstants.DEFAULT_BUFFER_SIZE);
                response.setContentType(contentType);


                // The length is read from the file actually sent, after any conversion or
                // watermark.
                response.setHeader("Content-Length", String.valueOf(fileToDisplay.length()));
                response.setHeader("Content-Disposition", "inline; filename=\"" + fileName + "\"");

                input = new BufferedInputStream(new FileInputStream(fileToDisplay), GenConstants.DEFAULT_BUFFER_SIZE);
                output = new BufferedOutputStream(response.getOutputStream(), GenConstants.DEFAULT_BUFFER_SIZE);

                byte[] buffer = new byte[GenConstants.DEFAULT_BUFFER_SIZE];
                int length;
                // read returns -1 at end of stream, so the loop stops there.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

            } catch (Exception e) {
                System.err.println("Exception in displayFile -- " + e);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } finally {
                // Output is closed first, so its buffered bytes are flushed before the input is
                // closed.
                close(output);
                close(input);
                

                /* Delete Temp File */

                if (fileToDisplay != null && !fileToDisplay.equals(file))
                        {
                    // Any file other than the one requested is treated as temporary. Its parent
                    // directory is deleted only if it is then empty, because File.delete does not
                    // remove a directory that still has files in it.
                    if(fileToDisplay.delete()){
                        fileToDisplay.getParentFile().delete();
                    }
                      }
            }

        }


    }


    /**
     *
     * @param resource
     */
    private static void close(Closeable resource) {
        // A failure on close is printed and ignored, so cleanup in the finally block always goes
        // on.
        if (resource != null) {
            try {
                resource.close();
            } catch (Exception e) {
                System.err.println("Exception in FileDisplayServlet close -- " + e);
            }
        }
    }


    /**
     *
     * @param fullPath
     * @param waterMark
     * @return
     */
    private String addWaterMark(String fullPath, String waterMark) {
         // Only a flag that DBUtil.nvl turns into 1 adds a watermark. A null or empty flag means
         // none, and the path is returned unchanged.
         int waterMarkFlag = 0;
        if (waterMark != null && !waterMark.equals("")) {
            waterMarkFlag = DBUtil.nvl(waterMark, 0);
        } else {
            waterMarkFlag = 0;
        }

        if (waterMarkFlag == 1) {
            fullPath = GenLib.addWaterMark(fullPath);
        }

        return fullPath;



    }
}
