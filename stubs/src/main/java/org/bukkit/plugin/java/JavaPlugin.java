// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;

import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	public Path dataFolder;
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			// A missing file throws here, whereas Bukkit loads an empty config backed by the jar's
			// defaults.
			config = new FileConfiguration(dataFolder.resolve("config.yml"));
		}
		return config;
	}

	public void saveConfig() {
		getConfig().save();
	}

	public void saveDefaultConfig() {
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			if (Files.notExists(Files.createDirectories(dataFolder).resolve("config.yml"))) {
				Files.copy(in, dataFolder.resolve("config.yml"));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
