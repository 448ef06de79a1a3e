// Stand-in of the Bukkit API: a configuration read from and written to a file (UTF-8).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {

    public void save(File file) throws IOException {
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void save(String file) throws IOException { save(new File(file)); }

    public void load(File file) throws IOException, InvalidConfigurationException {
        // In this stub a missing file throws NoSuchFileException from Files.readString, where
        // Bukkit throws FileNotFoundException.
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(String file) throws IOException, InvalidConfigurationException { load(new File(file)); }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
