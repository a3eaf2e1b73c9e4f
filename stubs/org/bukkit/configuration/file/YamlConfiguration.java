// Stand-in for Bukkit's YamlConfiguration: dotted paths into nested maps, kept in YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration
{
    private Map<String, Object> root = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file)
    {
        YamlConfiguration config = new YamlConfiguration();
        try(Reader reader = Files.newBufferedReader(file.toPath()))
        {
            // An empty file loads as null, leaving no root; Bukkit gives an empty configuration.
            config.root = new Yaml().load(reader);
        }
        catch(IOException e)
        {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String path, boolean create)
    {
        Map<String, Object> map = root;
        String[] keys = path.split("\\.");
        for(int i = 0; i < keys.length - 1 && map != null; i++)
        {
            if(create)
            {
                map.putIfAbsent(keys[i], new LinkedHashMap<>());
            }
            map = (Map<String, Object>) map.get(keys[i]);
        }
        return map;
    }

    private static String key(String path)
    {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public Object get(String path)
    {
        Map<String, Object> map = parent(path, false);
        return map == null ? null : map.get(key(path));
    }

    public boolean contains(String path)
    {
        return get(path) != null;
    }

    public double getDouble(String path)
    {
        // Throws if missing or not a number; Bukkit returns 0.
        return ((Number) get(path)).doubleValue();
    }

    public void set(String path, Object value)
    {
        // Stores null as a value; Bukkit removes the key.
        parent(path, true).put(key(path), value);
    }

    public void save(File file) throws IOException
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
