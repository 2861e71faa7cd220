/**
 * Marks the listeners package as version 1.0 for OSGi export.
 */
@Version("1.0")
package com.solvitra.mobileforms.core.listeners;

import org.osgi.annotation.versioning.Version;
