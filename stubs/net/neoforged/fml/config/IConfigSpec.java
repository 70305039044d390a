// Stand-in for FML's IConfigSpec (plain stand-in host, see README): a config specification a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {}
