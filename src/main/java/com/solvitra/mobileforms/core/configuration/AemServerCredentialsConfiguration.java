/*
 * Declares the OSGi metatype configuration for the user name, password, workflow endpoint URL and
 * repository folder path. The service implementation receives an instance of this configuration
 * when it activates and exposes each attribute through a getter.
 */
package com.solvitra.mobileforms.core.configuration;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(name = "AEM Server Credentials",
description = "Settings for connecting to AEM Server")
public @interface AemServerCredentialsConfiguration {
	
	
	@AttributeDefinition(name = "User Name to connect to AEM Server",description = "Enter the user name") 
	String getUserName() default "admin";
	
	@AttributeDefinition(name = "Password for the user name",description = "Enter Password") 
	String getPassword() default "admin";
	
	/**
	 * The default ends in the /bin/startworkflow servlet path on a local instance, so
	 * HandleFormSubmission forwards to StartWorkflow unless this is overridden.
	 */
	@AttributeDefinition(name = "URL of the endpoint on AEM Workflow Server",description = "Endpoint to invoke to trigger AEM Workflow") 
	String getWorkflowServer() default "http://localhost:4502/bin/startworkflow";
	
	/**
	 * StartWorkflow resolves this path and adds child nodes under it, so the folder must already
	 * exist.
	 */
	@AttributeDefinition(name = "Path to the workflow launcher node",description = "Existing folder name to store the submitted data(For ex: /content/submitteddata") 
	String getFolderPath() default "/content/formsubmissions";

}
