/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.share.http;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.share.ADFContext;

/** Makes the ADF context of each request, so servlets and filters reach its session and response. */
public class ServletADFFilter implements Filter {
    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
                                                                                               ServletException {
        ADFContext.bind((HttpServletRequest)request, (HttpServletResponse)response);
        try {
            chain.doFilter(request, response);
        } finally {
            ADFContext.unbind();
        }
    }

    public void destroy() {
    }
}
