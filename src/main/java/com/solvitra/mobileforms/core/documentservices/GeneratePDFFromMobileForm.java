package com.solvitra.mobileforms.core.documentservices;

import com.adobe.aemfd.docmanager.Document;

public interface GeneratePDFFromMobileForm {
	
	/***
	 * 
	 * @param xmlData The data as xml submitted from the AEM Mobile Form client
	 * @param xdpPath The path of the XDP that is present in the DAM. The path of the XDP is also sent from the client
	 * @return A PDF Document that is generated from the xmlData and the XDP
	 */
	public Document generateInteractivePDF(final Document xmlData, final String xdpPath);

}
