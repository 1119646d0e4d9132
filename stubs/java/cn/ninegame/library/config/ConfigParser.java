/* Stand-in for the base library's config parser: turns a raw config section into a typed object. */
package cn.ninegame.library.config;

public interface ConfigParser {
    Object parse(Object data);
}
