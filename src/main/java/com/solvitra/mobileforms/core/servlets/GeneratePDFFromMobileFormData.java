/*
 * Handles POSTs to /bin/generateInteractivePDF. It wraps the formData parameter as an XML Document
 * and asks GeneratePDFFromMobileForm to render it with the XDP named by the xdpPath parameter. The
 * result is streamed back as a PDF attachment. A null render result becomes a 500 error before
 * anything is written to the response.
 */
package com.solvitra.mobileforms.core.servlets;

import com.adobe.aemfd.docmanager.Document;
import com.solvitra.mobileforms.core.documentservices.GeneratePDFFromMobileForm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.servlet.Servlet;
import javax.servlet.ServletOutputStream;

import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = Servlet.class, property = { "sling.servlet.methods=post",
		"sling.servlet.paths=/bin/generateInteractivePDF" })
public class GeneratePDFFromMobileFormData extends SlingAllMethodsServlet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	@Reference
	GeneratePDFFromMobileForm generatePDFFromMobileForm;

	@Override
	protected void doPost(SlingHttpServletRequest request, SlingHttpServletResponse response) throws IOException {

		String dataXml = request.getParameter("formData");
		logger.debug("The data is " + dataXml);
		// If the formData parameter is missing, getParameter returns null and this line throws
		// NullPointerException.
		InputStream inputStream = new ByteArrayInputStream(dataXml.getBytes(StandardCharsets.UTF_8));
		Document submittedXml = new Document(inputStream);

		Document interactivePDF = generatePDFFromMobileForm.generateInteractivePDF(submittedXml,
				request.getParameter("xdpPath"));
		if (interactivePDF == null) {
			response.sendError(SlingHttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The PDF could not be generated");
			return;
		}
		// Writes a copy named interactive.pdf, resolved against the server process's working
		// directory, before the PDF is streamed.
		interactivePDF.copyToFile(new File("interactive.pdf"));

		/*
		 * Stream the generated PDF back to the client
		 */
		try (InputStream fileInputStream = interactivePDF.getInputStream()) {
			response.setContentType("application/pdf");
			response.addHeader("Content-Disposition", "attachment; filename=SolviTraRocks.pdf");
			// The content length is taken from available() on the freshly opened stream.
			response.setContentLength(fileInputStream.available());
			ServletOutputStream responseOutputStream = response.getOutputStream();
			int bytes;
			// Copies one byte per read call until read returns -1 at the end of the stream.
			while ((bytes = fileInputStream.read()) != -1) {
				responseOutputStream.write(bytes);
			}
			responseOutputStream.flush();
			responseOutputStream.close();
		} catch (Exception e) {
			logger.error("Could not stream the PDF", e);
			// Rethrows after logging so the container sees the failure. Only IOException-throwing
			// calls sit in the try, so this precise rethrow satisfies the method's throws
			// IOException clause.
			throw e;
		}
	}

}
