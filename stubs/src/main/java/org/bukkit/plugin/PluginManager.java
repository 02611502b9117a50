// Stand-in for the Bukkit API, not the real one: enables and disables plug-ins and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Handler(JavaPlugin plugin, Listener listener, Method method) {
	}

	private final List<Handler> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	public void callEvent(Event event) {
		// Handlers run in registration order with no priorities, unlike Bukkit, which orders them
		// by EventPriority from LOWEST to MONITOR.
		for (Handler handler : handlers) {
			if (handler.plugin.isEnabled() && handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (ReflectiveOperationException e) {
					Bukkit.getConsoleSender().sendMessage("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getDescription().getName());
					e.getCause().printStackTrace();
				}
			}
		}
	}

	public void enablePlugin(JavaPlugin plugin) {
		log(plugin, "Enabling");
		plugin.setEnabled(true);
	}

	// Does nothing for a plug-in that is not enabled.
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			log(plugin, "Disabling");
			plugin.setEnabled(false);
		}
	}

	private void log(JavaPlugin plugin, String what) {
		PluginDescriptionFile description = plugin.getDescription();
		Bukkit.getConsoleSender().sendMessage("[" + description.getName() + "] " + what + " " + description.getName() + " v" + description.getVersion());
	}
}
