package com.ellaza.asyncrequest.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a Config as a properties stream; the stream is closed afterwards.
 */
public class ConfigLoader {
	private static final ConfigLoader sInstance = new ConfigLoader();

	public static ConfigLoader getInstance() {
		return sInstance;
	}

	public Config loadConfig(Context context, InputStream stream) throws IOException {
		try {
			Config config = new Config();
			config.load(stream);
			return config;
		} finally {
			stream.close();
		}
	}

	public void saveConfig(Context context, Config config, OutputStream stream) throws IOException {
		try {
			config.store(stream, null);
		} finally {
			stream.close();
		}
	}
}
