// Stand-in for the Bukkit API's FileConfiguration: a plug-in's config.yml, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit's FileConfiguration, which is abstract and loads or saves a file passed to load
 * and save, this stub binds one file in its constructor.
 */
public class FileConfiguration {

	private final File file;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final Options options = new Options();

	public FileConfiguration(File file) {
		this.file = file;
	}

	public class Options {

		private String header;
		private boolean copyHeader;
		private boolean copyDefaults;

		public Options header(String header) {
			this.header = header;
			return this;
		}

		public Options copyHeader(boolean copyHeader) {
			this.copyHeader = copyHeader;
			return this;
		}

		public Options copyDefaults(boolean copyDefaults) {
			this.copyDefaults = copyDefaults;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	// with copyDefaults on, the defaults count as set
	public boolean isSet(String path) {
		return find(values, path) != null || (options.copyDefaults && find(defaults, path) != null);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	private static Object find(Map<String, Object> section, String path) {
		Object value = section;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> section, String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			section.put(path, value);
			return;
		}
		Object child = section.get(path.substring(0, dot));
		if (!(child instanceof Map)) {
			child = new LinkedHashMap<String, Object>();
			section.put(path.substring(0, dot), child);
		}
		put((Map<String, Object>) child, path.substring(dot + 1), value);
	}

	// copies the keys that the section lacks from the defaults
	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> section, Map<String, Object> defaults) {
		for (Map.Entry<String, Object> entry : defaults.entrySet()) {
			Object value = section.get(entry.getKey());
			if (value == null) {
				section.put(entry.getKey(), copy(entry.getValue()));
			} else if (value instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) value, (Map<String, Object>) entry.getValue());
			}
		}
	}

	// a nested copy of the value with every key as a string, so that 1: and '1': read the same
	private static Object copy(Object value) {
		if (!(value instanceof Map)) {
			return value;
		}
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			section.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
		}
		return section;
	}

	@SuppressWarnings("unchecked")
	public void load() {
		values.clear();
		if (!file.exists()) {
			return;
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object loaded = copy(new Yaml().load(reader));
			if (loaded instanceof Map) {
				values.putAll((Map<String, Object>) loaded);
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot load " + file, e);
		}
	}

	public void save() {
		if (options.copyDefaults) {
			merge(values, defaults);
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			if (options.copyHeader && options.header != null) {
				for (String line : options.header.split("\n")) {
					writer.write("# " + line + "\n");
				}
			}
			new Yaml(dumper).dump(values, writer);
		} catch (IOException e) {
			throw new RuntimeException("Cannot save " + file, e);
		}
	}
}
