/*
 * Gives servlet filters a shared helper that forwards a request to the "/alert" path, carrying a
 * message and a destination URL as request attributes.
 */
package com.lanrelin.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public abstract class FilterBase implements Filter {

    protected static void forward(ServletRequest request, ServletResponse response, String msg, String url) throws IOException, ServletException {
        request.setAttribute("moveTo", url);
        request.setAttribute("alert", msg);
        // Both attributes must be set before forwarding, because the target reads them from this
        // same request.
        request.getRequestDispatcher("/alert").forward(request, response);
    }
}
