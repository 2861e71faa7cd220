/**
 * Marks the filters package as version 1.0 for OSGi export.
 */
@Version("1.0")
package com.solvitra.mobileforms.core.filters;

import org.osgi.annotation.versioning.Version;
