/*
 * Stand-in for the FormsService of AEM Forms, a renderer inside the host that no registry serves: it renders
 * a one-page PDF that shows the template's name and the submitted data.
 */
package com.adobe.fd.forms.standin;

import com.adobe.aemfd.docmanager.Document;
import com.adobe.fd.forms.api.DataFormat;
import com.adobe.fd.forms.api.FormsService;
import com.adobe.fd.forms.api.PDFFormRenderOptions;
import com.adobe.fd.forms.api.ValidationOptions;
import com.adobe.fd.forms.api.ValidationResult;

import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.osgi.service.component.annotations.Component;

@Component(service = FormsService.class)
public class FormsServiceStandIn implements FormsService {

	/**
	 * Where the AEM Forms renderer lays out the XDP with the data, this only writes a one-page
	 * text PDF of the template name and data and ignores options.
	 */
	@Override
	public Document renderPDFForm(String template, Document xmlData, PDFFormRenderOptions options) {
		StringBuilder text = new StringBuilder("BT /F1 10 Tf 12 TL 40 800 Td");
		String lines = "Template: " + template + "\n" + new Scanner(xmlData.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		for (String line : lines.replaceAll("([^\n]{90})", "$1\n").split("\n")) {
			text.append(" (").append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") '");
		}
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
				"<</Length " + (text.length() + 3) + ">>\nstream\n" + text + " ET\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		return new Document(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * These three throw UnsupportedOperationException, whereas AEM Forms exports, imports or
	 * validates data.
	 */
	@Override
	public Document exportData(Document pdf, DataFormat format) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Document importData(Document pdf, Document data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ValidationResult validate(String template, Document data, ValidationOptions options) {
		throw new UnsupportedOperationException();
	}
}
