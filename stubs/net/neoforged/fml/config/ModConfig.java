// Stand-in for FML's ModConfig (plain stand-in host, see README): the kinds of config file a mod registers.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }
}
