/**
 * Declares OSGi semantic version 1.0 for the servlets package.
 */
@Version("1.0")
package com.solvitra.mobileforms.core.servlets;

import org.osgi.annotation.versioning.Version;
