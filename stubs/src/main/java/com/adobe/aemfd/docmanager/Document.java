/*
 * Replacement for the Document of AEM Forms, whose class in the SDK needs runtime classes that no registry
 * serves: it holds the document's bytes.
 */
package com.adobe.aemfd.docmanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class Document {

	private final byte[] data;

	public Document(byte[] data) {
		this.data = data;
	}

	public Document(InputStream is) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = is.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.data = result.toByteArray();
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public void copyToFile(File file) throws IOException {
		Files.write(file.toPath(), data);
	}
}
