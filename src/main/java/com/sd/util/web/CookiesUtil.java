/*
 * Adds long-lived cookies to the response of the current ADF request.
 */
package com.sd.util.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.share.ADFContext;

/** Cookies on the current response. */
public class CookiesUtil {
    /**
     * One year in seconds: 31,536,000.
     */
    private static final int ONE_YEAR = 365 * 24 * 60 * 60;

    private CookiesUtil() {
    }

    public static void addCookie(String name, String value) {
        HttpServletResponse response = ADFContext.getCurrent().getResponse();
        // With no current response, for example outside a request, the cookie is dropped silently.
        if (response == null)
            return;
        Cookie cookie = new Cookie(name, value);
        // Path "/" sends the cookie with requests for every path on the host.
        cookie.setPath("/");
        cookie.setMaxAge(ONE_YEAR);
        response.addCookie(cookie);
    }
}
