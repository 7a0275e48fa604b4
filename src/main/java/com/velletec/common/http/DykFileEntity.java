package com.velletec.common.http;

import java.io.File;

/**
 * A file part of a multipart post: the part name and the file.
 */
public class DykFileEntity {

	private String name;
	private File file;

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

}
