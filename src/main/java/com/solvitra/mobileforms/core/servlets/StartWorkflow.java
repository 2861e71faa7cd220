/*
 * Stores a submitted XML document in the repository. The xmlData request parameter is required,
 * and the configured folder path is resolved through the forms service resolver from GetResolver.
 * The XML is saved as a new nt:file child named with a random UUID. The client receives a
 * plain-text success or error message. A missing parameter yields 400 with no body, and repository
 * or write failures escape as RuntimeException.
 */
package com.solvitra.mobileforms.core.servlets;

import com.solvitra.mobileforms.core.configuration.service.AemServerCredentialsConfigurationService;
import com.mergeandfuse.getserviceuserresolver.GetResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.Servlet;

import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = Servlet.class, property = { "sling.servlet.methods=post", "sling.servlet.paths=/bin/startworkflow" })
public class StartWorkflow extends SlingAllMethodsServlet {

	
	private static Logger logger = LoggerFactory.getLogger(StartWorkflow.class);

	@Reference
	private GetResolver getResolver;
	
	@Reference
	private AemServerCredentialsConfigurationService  aemServerCredentialsConfigurationService;
	

	protected void doPost(SlingHttpServletRequest request, SlingHttpServletResponse response) {
		String xmlData =  null;
		logger.debug("in start workflow");
		// This value only applies on the 400 path, because it is replaced with text/plain before
		// any message is written.
		response.setContentType("text/html;charset=UTF-8");
		
		if( request.getParameter("xmlData") != null) {
			logger.debug("The form was submitted from Acrobat/Reader");
			xmlData = request.getParameter("xmlData");
			System.out.println("in start workflow"+xmlData);
		} else {
			response.setStatus(SlingHttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		logger.debug("Trying to get resource  "+aemServerCredentialsConfigurationService.getFolderPath());
		
		// Uses the forms service resolver rather than the request's resolver. A null resource
		// means the folder does not exist or that resolver cannot see it.
		Resource r = getResolver.getFormsServiceResolver().getResource(aemServerCredentialsConfigurationService.getFolderPath());
		String responseMessage= null;
		if (r!= null) {
			
			// The session comes from the same resolver as the resource, so the nodes added below
			// belong to this session and are persisted by its save.
			Session session = r.getResourceResolver().adaptTo(Session.class);
			logger.debug("Got reosurce pdfsubmissions" + r.getPath());
			// A random UUID name keeps submissions that are stored under the same folder from
			// colliding.
			UUID uidName = UUID.randomUUID();
			
			Node xmlDataFilesNode = r.adaptTo(Node.class);
			InputStream is = new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8));
			try {
				Node xmlFileNode = xmlDataFilesNode.addNode(uidName.toString(), "nt:file");
				logger.debug("Added nt file node");
				// An nt:file node takes its content from a jcr:content child, and the XML bytes go
				// into that child's jcr:data property.
				Node jcrContent = xmlFileNode.addNode("jcr:content", "nt:resource");
				logger.debug("Added jcr content");
				Binary binary =session.getValueFactory().createBinary(is);
				jcrContent.setProperty("jcr:data",binary);

				// Nothing is persisted until save. A RepositoryException before this point leaves
				// the added nodes unsaved.
				session.save();
				responseMessage="Your form was successfully submitted";
			 
			} catch (RepositoryException e) {
				// Wraps the checked exception, so the request fails without writing any message to
				// the client.
				throw new RuntimeException(e);
			}
			
		}else {
			logger.debug("The resource IS NULL");
			 responseMessage="Error is processing your submission!!!. Please contact the administrator";
		}
		
		try {
		 response.setContentType("text/plain");
		 response.getWriter().write(responseMessage);  
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
}
