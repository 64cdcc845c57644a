// Stand-in for Bukkit's FileConfiguration.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Path file;
	private final Map<String, Object> values;

	public FileConfiguration(Path file) {
		this.file = file;
		try {
			values = new Yaml().load(Files.readString(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public List<String> getStringList(String key) {
		List<String> list = new ArrayList<>();
		for (Object o : (List<?>) values.getOrDefault(key, list)) {
			list.add(String.valueOf(o));
		}
		return list;
	}

	public String getString(String key) {
		// A value that is not a string throws ClassCastException here, whereas Bukkit returns its
		// toString() form.
		return (String) values.get(key);
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public void save() {
		try {
			Files.writeString(file, new Yaml().dump(values));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
