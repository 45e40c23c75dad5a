/* Stand-in for the Bukkit API's CommandSender: what it is sent is printed after its name, colours stripped. */
package org.bukkit.command;

public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println(name + ": " + message.replaceAll("\u00a7.", ""));
    }
}
