package zenvizo.util;

/**
 * Marks an object loaded from a configuration file.
 */
public interface LoadedObject {
}
