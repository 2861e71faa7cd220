/*
 * Replacement for GetResolver, outside code that no registry serves: hands out a service-user resource
 * resolver for the subservice "formsservice" (see README.md for the user it is mapped to).
 */
package com.mergeandfuse.getserviceuserresolver;

import java.util.Collections;

import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = GetResolver.class)
public class GetResolver {

	@Reference
	private ResourceResolverFactory resolverFactory;

	public ResourceResolver getFormsServiceResolver() {
		try {
			return resolverFactory.getServiceResourceResolver(
					Collections.<String, Object>singletonMap(ResourceResolverFactory.SUBSERVICE, "formsservice"));
		} catch (LoginException e) {
			throw new IllegalStateException(e);
		}
	}
}
