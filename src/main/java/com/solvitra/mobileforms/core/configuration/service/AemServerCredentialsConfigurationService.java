/*
 * Read-only access to the AEM server connection settings used by the servlets.
 */
package com.solvitra.mobileforms.core.configuration.service;

public interface AemServerCredentialsConfigurationService {
	
	String getUserName();
	
	String getPassword();
	String getWorkflowServer();
	
	String getFolderPath();
}
