package examples.webfilters;

import com.huawei.security.upload.servlet.SecurityUploadHttpServletRequest;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

/**
 * The example's upload page: lists the files that passed the secure upload of {@link UploadFilter}
 * (they are deleted again when the request ends).
 */
public class UploadServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ServletRequest current = request;
        // The filters behind the upload filter wrap the request again.
        while (!(current instanceof SecurityUploadHttpServletRequest) && current instanceof ServletRequestWrapper) {
            current = ((ServletRequestWrapper) current).getRequest();
        }
        // Reached without going through the upload filter, as with a non-multipart request.
        if (!(current instanceof SecurityUploadHttpServletRequest)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Send a multipart form.");
            return;
        }
        response.setContentType("text/plain;charset=UTF-8");
        PrintWriter writer = response.getWriter();
        // Read from the outermost request, which hands the call inward to the upload wrapper's
        // form fields.
        writer.println("Title: " + request.getParameter("title"));
        for (FileItem item : ((SecurityUploadHttpServletRequest) current).getFileItems()) {
            // Only the name and size are used, because the items are deleted when the request
            // ends.
            writer.println("Accepted " + item.getName() + " (" + item.getSize() + " bytes)");
        }
    }
}
