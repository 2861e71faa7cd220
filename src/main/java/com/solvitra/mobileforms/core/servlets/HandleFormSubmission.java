/*
 * Receives a raw form submission on /bin/handleformsubmission and forwards it to the configured
 * workflow endpoint. The whole request body is buffered as bytes. It is then sent as the xmlData
 * field of a URL-encoded POST, with Basic authorization built from the configured user name and
 * password. The remote response body is relayed as plain text. The status is 502 when the remote
 * call fails or answers with 300 or higher, and 400 when the incoming body cannot be read.
 */
package com.solvitra.mobileforms.core.servlets;

import com.solvitra.mobileforms.core.configuration.service.AemServerCredentialsConfigurationService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service=Servlet.class,
property={
        "sling.servlet.methods=post",
        "sling.servlet.paths=/bin/handleformsubmission"
})
public class HandleFormSubmission extends SlingAllMethodsServlet implements Serializable{

	
	private static final long serialVersionUID = 1L;
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	@Reference
	AemServerCredentialsConfigurationService aemServerCredentialsConfigurationService;
	
	protected void doPost(SlingHttpServletRequest request, SlingHttpServletResponse response) {
		System.out.println("In do POST of bin/handleformsubmission");
		
		// Holds the full body in memory. It is decoded again as UTF-8 below to build the outgoing
		// xmlData field.
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			ServletInputStream is = request.getInputStream();
			byte[] buffer = new byte[1024];
			int length;
			// Reads in 1024-byte chunks until read returns -1. Only the length actually read is
			// written, so a short final chunk adds no leftover bytes from the previous read.
			while ((length = is.read(buffer)) != -1) {
			    result.write(buffer, 0, length);
			}
			 logger.debug(result.toString(StandardCharsets.UTF_8.name()));
			System.out.println(result.toString(StandardCharsets.UTF_8.name()));
		} catch (IOException e1) {
			logger.error("An error occurred", e1);
			response.setStatus(SlingHttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		String postURL = aemServerCredentialsConfigurationService.getWorkflowServer();
		logger.debug("The url to invoke workflow is  "+postURL);
		HttpPost postReq = new HttpPost(postURL);
		
		String userName=aemServerCredentialsConfigurationService.getUserName();
		String password= aemServerCredentialsConfigurationService.getPassword();
		// For example, user name "u" with password "p" gives "u:p", which encodes to "dTpw", so
		// the header becomes "Basic dTpw".
		String credential = userName+":"+password;
		// getBytes() with no argument uses the platform default charset, so the encoded bytes of
		// non-ASCII credentials depend on the JVM's platform settings.
		String encodedString = Base64.getEncoder().encodeToString( credential.getBytes());
		postReq.addHeader("Authorization", "Basic "+encodedString  );
		System.out.println("Added the Basic authorization header");
		
		List<NameValuePair> urlParameters = new ArrayList<>();
		logger.debug("added url parameters");
		// The client is closed when this block ends, on both the success path and the IOException
		// path.
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			
		urlParameters.add(new BasicNameValuePair("xmlData", result.toString(StandardCharsets.UTF_8.name())));
		// The _charset_ field tells Sling on the receiving side to decode the form parameters as
		// UTF-8.
		urlParameters.add(new BasicNameValuePair("_charset_", StandardCharsets.UTF_8.name()));
		
		postReq.setEntity(new UrlEncodedFormEntity(urlParameters, StandardCharsets.UTF_8));
		
		HttpResponse httpResponse = httpClient.execute(postReq);
		logger.debug("Sent request to author instance");
		String startWorkflowResponse = EntityUtils.toString(httpResponse.getEntity());
		// Any status of 300 or more, redirects included, is reported as 502, but the remote body
		// is still written back.
		if (httpResponse.getStatusLine().getStatusCode() >= 300) {
			response.setStatus(SlingHttpServletResponse.SC_BAD_GATEWAY);
		}
		response.setContentType("text/plain");
		PrintWriter out = response.getWriter();
        out.write(startWorkflowResponse); 
		}catch (IOException e) {
			logger.error("An error occurred", e);
			// Reached on connection failures or errors reading the remote entity. No body is
			// written in that case.
			response.setStatus(SlingHttpServletResponse.SC_BAD_GATEWAY);
		}
	}
}
