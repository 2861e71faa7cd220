/*
 * Exercises the form servlets inside a mocked Sling context backed by a JCR mock. Each test
 * registers the services a servlet depends on, calls doPost directly, and then checks the response
 * together with the other side effect: the stored JCR node, the request a local HTTP server
 * received, the arguments passed to the FormsService, or what was printed to System.out. The wire
 * helper always registers GetResolver and AemServerCredentialsConfigurationImpl before the servlet
 * so their references can be injected when the servlet activates.
 */
package com.solvitra.mobileforms.core.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.aemfd.docmanager.Document;
import com.adobe.fd.forms.api.AcrobatVersion;
import com.adobe.fd.forms.api.FormsService;
import com.adobe.fd.forms.api.FormsServiceException;
import com.adobe.fd.forms.api.PDFFormRenderOptions;
import com.adobe.fd.forms.standin.FormsServiceStandIn;
import com.mergeandfuse.getserviceuserresolver.GetResolver;
import com.solvitra.mobileforms.core.configuration.service.impl.AemServerCredentialsConfigurationImpl;
import com.solvitra.mobileforms.core.documentservices.impl.GeneratePDFFromMobileFormImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.jcr.Node;

import org.apache.commons.io.IOUtils;
import org.apache.sling.testing.mock.sling.ResourceResolverType;
import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.apache.sling.testing.mock.sling.servlet.MockSlingHttpServletResponse;
import org.junit.Rule;
import org.junit.Test;

public class ServletsTest {

	/**
	 * A new context is built for every test, so repository content and registered services never
	 * carry over; JCR_MOCK lets resources adapt to javax.jcr.Node.
	 */
	@Rule
	public final SlingContext context = new SlingContext(ResourceResolverType.JCR_MOCK);

	/**
	 * The configuration varargs are key/value pairs given as properties of the credentials
	 * configuration, e.g. "getFolderPath", "/content/missing"; it returns the activated servlet so
	 * the caller can invoke doPost on it.
	 */
	private <T> T wire(T servlet, Object... configuration) {
		context.registerInjectActivateService(new GetResolver());
		context.registerInjectActivateService(new AemServerCredentialsConfigurationImpl(), configuration);
		return context.registerInjectActivateService(servlet);
	}

	@Test
	public void startWorkflowStoresTheXmlInAUuidNamedFileUnderTheFolder() throws Exception {
		// With no configuration the submission lands here, so this is the folder path the
		// configuration yields by default.
		context.create().resource("/content/formsubmissions");
		context.request().setParameterMap(Collections.<String, Object>singletonMap("xmlData", "<data/>"));
		wire(new StartWorkflow()).doPost(context.request(), context.response());

		assertEquals("Your form was successfully submitted", context.response().getOutputAsString());
		// The folder starts empty, so its first child is the node the servlet just wrote.
		Node file = context.resourceResolver().getResource("/content/formsubmissions").adaptTo(Node.class).getNodes().nextNode();
		// Serves as the assertion on the name: fromString throws and fails the test unless the
		// node name parses as a UUID.
		UUID.fromString(file.getName());
		assertEquals("nt:file", file.getPrimaryNodeType().getName());
		assertEquals("<data/>", IOUtils.toString(file.getProperty("jcr:content/jcr:data").getBinary().getStream(), UTF_8));
	}

	@Test
	public void startWorkflowAnswersTheErrorWhereTheConfiguredFolderIsMissing() throws Exception {
		// The default folder still exists, so the error can only come from the configured path
		// "/content/missing".
		context.create().resource("/content/formsubmissions");
		context.request().setParameterMap(Collections.<String, Object>singletonMap("xmlData", "<data/>"));
		wire(new StartWorkflow(), "getFolderPath", "/content/missing").doPost(context.request(), context.response());

		assertEquals("Error is processing your submission!!!. Please contact the administrator", context.response().getOutputAsString());
	}

	@Test
	public void handleFormSubmissionRelaysTheBodyAsXmlDataWithBasicAuthorization() throws Exception {
		Map<String, String> received = new HashMap<>();
		// Port 0 lets the OS pick a free port, which is read back to build the workflow URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/bin/startworkflow", exchange -> {
			received.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
			received.put("body", IOUtils.toString(exchange.getRequestBody(), UTF_8));
			// A length of 0 makes the response chunked, so the body can be written afterwards
			// without declaring its size.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("stored".getBytes(UTF_8));
			exchange.close();
		});
		server.start();
		// The ampersand would split the form field unless the value is URL-encoded, and Ł and €
		// check that the encoding is UTF-8.
		String xml = "<data note=\"a&b Łukasz €\"/>";
		context.request().setContent(xml.getBytes(UTF_8));
		try {
			wire(new HandleFormSubmission(), "getUserName", "forms", "getPassword", "secret", "getWorkflowServer",
					"http://localhost:" + server.getAddress().getPort() + "/bin/startworkflow").doPost(context.request(), context.response());
		} finally {
			// Stopped in finally so the port is released even when doPost throws.
			server.stop(0);
		}

		// The expected header is Basic followed by Base64 of "user:password" built from the
		// configured values.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("forms:secret".getBytes(UTF_8)), received.get("authorization"));
		// The relayed body must match exactly: the URL-encoded XML as xmlData, then
		// _charset_=UTF-8.
		assertEquals("xmlData=" + URLEncoder.encode(xml, "UTF-8") + "&_charset_=UTF-8", received.get("body"));
		assertEquals("stored", context.response().getOutputAsString());
		assertEquals("text/plain", context.response().getContentType());
	}

	@Test
	public void handleFormSubmissionAnswersBadGatewayWhereTheWorkflowServerFailsOrIsUnreachable() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/bin/startworkflow", exchange -> {
			// Length -1 sends the 401 with no body.
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		HandleFormSubmission servlet = wire(new HandleFormSubmission(), "getWorkflowServer",
				"http://localhost:" + server.getAddress().getPort() + "/bin/startworkflow");
		try {
			servlet.doPost(context.request(), context.response());
		} finally {
			server.stop(0);
		}
		// The server is already stopped, so this second call finds nothing listening; a fresh
		// response keeps its status separate from the first.
		MockSlingHttpServletResponse unreachable = new MockSlingHttpServletResponse();
		servlet.doPost(context.request(), unreachable);

		assertEquals(502, context.response().getStatus());
		assertEquals(502, unreachable.getStatus());
	}

	@Test
	public void generateInteractivePdfRendersTheTemplateOfTheXdpPathWithTheData() throws Exception {
		// Holds template, data and options, because the anonymous class can only write to an
		// effectively final holder.
		Object[] rendered = new Object[3];
		// Registered before GeneratePDFFromMobileFormImpl so that implementation is injected with
		// this recording renderer.
		context.registerService(FormsService.class, new FormsServiceStandIn() {
			@Override
			public Document renderPDFForm(String template, Document xmlData, PDFFormRenderOptions options) {
				rendered[0] = template;
				rendered[1] = xmlData;
				rendered[2] = options;
				return new Document("%PDF-1.4".getBytes(UTF_8));
			}
		});
		context.registerInjectActivateService(new GeneratePDFFromMobileFormImpl());
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("formData", "<data/>");
		parameters.put("xdpPath", "/content/dam/formsanddocuments/loan.xdp/jcr:content");
		context.request().setParameterMap(parameters);
		context.registerInjectActivateService(new GeneratePDFFromMobileFormData()).doPost(context.request(), context.response());

		assertEquals("loan.xdp", rendered[0]);
		assertEquals("<data/>", IOUtils.toString(((Document) rendered[1]).getInputStream(), UTF_8));
		assertEquals("crx:///content/dam/formsanddocuments", ((PDFFormRenderOptions) rendered[2]).getContentRoot());
		assertEquals(AcrobatVersion.Acrobat_11, ((PDFFormRenderOptions) rendered[2]).getAcrobatVersion());
		assertEquals("application/pdf", context.response().getContentType());
		assertEquals("attachment; filename=SolviTraRocks.pdf", context.response().getHeader("Content-Disposition"));
		assertEquals("%PDF-1.4", context.response().getOutputAsString());
		// The servlet also writes the PDF to interactive.pdf in the working directory.
		assertEquals("%PDF-1.4", IOUtils.toString(new FileInputStream(new File("interactive.pdf")), UTF_8));
	}

	@Test
	public void generateInteractivePdfAnswersAnErrorWhereTheFormsServiceFails() throws Exception {
		// Every method called on this proxy throws, so any rendering attempt fails.
		context.registerService(FormsService.class, (FormsService) Proxy.newProxyInstance(FormsService.class.getClassLoader(),
				new Class<?>[] { FormsService.class }, (proxy, method, arguments) -> {
					throw new FormsServiceException("no template") {};
				}));
		context.registerInjectActivateService(new GeneratePDFFromMobileFormImpl());
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("formData", "<data/>");
		parameters.put("xdpPath", "/content/dam/formsanddocuments/missing.xdp/jcr:content");
		context.request().setParameterMap(parameters);
		context.registerInjectActivateService(new GeneratePDFFromMobileFormData()).doPost(context.request(), context.response());

		assertEquals(500, context.response().getStatus());
	}

	@Test
	public void testSubmitPrintsInTestSubmit() throws Exception {
		// System.out is swapped to capture the servlet's print and restored in finally so later
		// output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			context.registerInjectActivateService(new TestServlet()).doPost(context.request(), context.response());
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("in test submit"));
	}
}
