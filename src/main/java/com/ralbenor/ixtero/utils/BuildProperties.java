/*
 * Loads the system partition's build.prop into a Properties table once, at construction, and
 * answers lookups from it.
 */
package com.ralbenor.ixtero.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取系统的 build.prop 属性
 */
public class BuildProperties {
	private final Properties properties;

	private BuildProperties() throws IOException {
		properties = new Properties();
		FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		try {
			properties.load(in);
		} finally {
			// Runs even when load fails, so the stream is closed before the IOException reaches
			// newInstance's caller.
			in.close();
		}
	}

	public static BuildProperties newInstance() throws IOException {
		return new BuildProperties();
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}
}
