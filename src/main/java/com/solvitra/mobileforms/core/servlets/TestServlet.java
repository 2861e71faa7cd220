/*
 * Registers a POST handler at /bin/testsubmit that only prints a line to standard output. It
 * writes no body and sets no status, so the client gets the container's default response.
 */
package com.solvitra.mobileforms.core.servlets;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.osgi.service.component.annotations.Component;

@Component(service = Servlet.class, property = { "sling.servlet.methods=post", "sling.servlet.paths=/bin/testsubmit" })
public class TestServlet extends SlingAllMethodsServlet {

	@Override
	protected void doPost(SlingHttpServletRequest request, SlingHttpServletResponse response)
			throws ServletException, IOException {
		System.out.println("in test submit");
	}
}
