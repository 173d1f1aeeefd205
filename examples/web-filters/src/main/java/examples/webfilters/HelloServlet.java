package examples.webfilters;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The example's one page behind the filters: greets the name that passed validation and sets a
 * cookie, which the cookie filter marks Secure and HttpOnly.
 */
public class HelloServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The cookie is added before any body is written. Once the response is committed, cookies
        // and headers can no longer be set.
        response.addCookie(new Cookie("visited", "1"));
        response.setContentType("text/plain;charset=UTF-8");
        // The name rule only lets letters and spaces through, so the text can be written as is.
        response.getWriter().write("Hello, " + request.getParameter("name") + "!\n");
    }
}
