/*
 * Renders an interactive PDF from submitted XML data and an XDP template through the Forms
 * service. The XDP's repository path is cut down to a name relative to the forms content root, and
 * the render options point the service at that root. Any FormsServiceException is logged and
 * becomes a null result, which callers must check.
 */
package com.solvitra.mobileforms.core.documentservices.impl;

import com.adobe.aemfd.docmanager.Document;
import com.adobe.fd.forms.api.AcrobatVersion;
import com.adobe.fd.forms.api.FormsService;
import com.adobe.fd.forms.api.FormsServiceException;
import com.adobe.fd.forms.api.PDFFormRenderOptions;
import com.solvitra.mobileforms.core.documentservices.GeneratePDFFromMobileForm;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = GeneratePDFFromMobileForm.class, immediate = true)
public class GeneratePDFFromMobileFormImpl implements GeneratePDFFromMobileForm {

	
	@Reference
	FormsService formsService;

	private transient Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public Document generateInteractivePDF(Document xmlData, String xdpPath) {

		String uri = "crx:///content/dam/formsanddocuments"; // value of contentRoot
		// The 31 characters skipped are the length of "/content/dam/formsanddocuments/". For
		// example, "/content/dam/formsanddocuments/a/b.xdp/jcr:content" becomes "a/b.xdp". A path
		// without "/jcr:content" makes the end index -1 and throws
		// StringIndexOutOfBoundsException.
		String xdpName = xdpPath.substring(31, xdpPath.lastIndexOf("/jcr:content"));
		System.out.println("####In mobile form to interactive pdf####   " + xdpName);

		PDFFormRenderOptions renderOptions = new PDFFormRenderOptions();
		renderOptions.setAcrobatVersion(AcrobatVersion.Acrobat_11);
		renderOptions.setContentRoot(uri);

		// Stays null when rendering throws, which is what the servlet treats as failure.
		Document interactivePDF=null;
		//Render Interactive PDF
		try {
			interactivePDF = formsService.renderPDFForm(xdpName, xmlData, renderOptions);
		} catch (FormsServiceException e) {
			log.error("Could not render " + xdpName, e);
		}

		return interactivePDF;
	}

}
