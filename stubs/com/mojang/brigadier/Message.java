// Stand-in for Brigadier's Message (plain stand-in host, see README).
package com.mojang.brigadier;

public interface Message {
    String getMessage();
}
