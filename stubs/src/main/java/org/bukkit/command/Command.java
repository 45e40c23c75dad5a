/* Stand-in for the Bukkit API's Command: handed to onCommand; Main reads nothing of it. */
package org.bukkit.command;

public class Command {
}
