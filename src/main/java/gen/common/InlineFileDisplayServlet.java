/*
 * Serves a file named by request parameters rather than session attributes, passing the file name,
 * path type and watermark values straight to BaseFileDisplayServlet.
 */
package gen.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InlineFileDisplayServlet extends BaseFileDisplayServlet {

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
                                                           IOException {
        // Any parameter missing from the request arrives as null.
        String fileName = request.getParameter(GenConstants.FILE_PATH_KEY);
        String pathType =
            request.getParameter(GenConstants.FILE_PATH_TYPE);
        String waterMark =
            request.getParameter(GenConstants.FILE_WATER_MARK);
        super.doGet(request, response, fileName, pathType, waterMark);
    }
}
