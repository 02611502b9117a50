// Stand-in for the Bukkit API, not the real one: an event the server hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
