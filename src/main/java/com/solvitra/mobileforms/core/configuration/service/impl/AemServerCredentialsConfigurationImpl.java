/*
 * Publishes the OSGi configuration as a service. The framework calls activate with the current
 * AemServerCredentialsConfiguration values, and the instance keeps them in a field. Each getter
 * then reads straight from that field. The component is immediate, so it activates once its
 * dependencies are satisfied rather than on first lookup.
 */
package com.solvitra.mobileforms.core.configuration.service.impl;

import com.solvitra.mobileforms.core.configuration.AemServerCredentialsConfiguration;
import com.solvitra.mobileforms.core.configuration.service.AemServerCredentialsConfigurationService;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.metatype.annotations.Designate;

@Component(service = AemServerCredentialsConfigurationService.class, immediate = true, property = {
		"service.id=AEM Server Configuration",
		"service.description=This service reads values from AemServerConfiguration" })
@Designate(ocd = AemServerCredentialsConfiguration.class)
public class AemServerCredentialsConfigurationImpl implements AemServerCredentialsConfigurationService {

	// Set only in activate. The getters dereference it without a null check, so they depend on
	// activation having run first.
	private AemServerCredentialsConfiguration aemServerCredentialsConfiguration;

	  @Activate
	  protected void activate(AemServerCredentialsConfiguration configuration) {
	    // A configuration change reactivates the component, which replaces this reference with the
	    // new values.
	    this.aemServerCredentialsConfiguration = configuration;
		System.out.println("In Activate method"+ this.aemServerCredentialsConfiguration.getUserName());
	  }

	@Override
	public String getUserName() {System.out.println( aemServerCredentialsConfiguration.getUserName() );
		return aemServerCredentialsConfiguration.getUserName();
	}

	@Override
	public String getPassword() {
		return aemServerCredentialsConfiguration.getPassword();
	}

	@Override
	public String getWorkflowServer() {
		return aemServerCredentialsConfiguration.getWorkflowServer();
	}

	@Override
	public String getFolderPath() {
		return aemServerCredentialsConfiguration.getFolderPath();
	}

}
