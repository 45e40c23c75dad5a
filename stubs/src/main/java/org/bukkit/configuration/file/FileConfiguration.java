/* Stand-in for the Bukkit API's FileConfiguration: the top-level keys of a YAML file, read with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> values;

    public String getString(String path) {
        // Only top-level keys are found here, unlike Bukkit, where a dotted path reaches into
        // nested sections.
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        return values.get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public void load(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> loaded = new Yaml().load(in);
            values = loaded == null ? new LinkedHashMap<>() : loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(File file) {
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml().dump(values, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
