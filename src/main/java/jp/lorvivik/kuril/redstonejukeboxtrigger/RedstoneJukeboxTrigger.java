/*
 * Entry point of the plugin. On enable it builds the log prefix, extracts disc sound files from an
 * assets folder if one is present, then creates the jukebox listener, which loads the config and
 * registers itself. The log methods format console messages with an optional colour, the plugin
 * prefix and a level tag.
 */
package jp.lorvivik.kuril.redstonejukeboxtrigger;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class RedstoneJukeboxTrigger extends JavaPlugin {
	private RedstoneJukeboxTrigger plugin;
	private String prefix;
	private ConsoleCommandSender console = Bukkit.getConsoleSender();

	@Override
	public void onDisable() {
		Bukkit.getServer().getPluginManager().disablePlugin(plugin);
		plugin = null;
	}

	@Override
	public void onEnable() {
		plugin = this;
		// Must be set before any logging, since log prepends it whenever addprefix is true.
		prefix = "[" + plugin.getDescription().getPrefix() + "]";
		new RestoreOriginalNameFile(plugin);
		new JukeboxListener(plugin);

		logInfo("RedstoneJukeboxTrigger version " + getDescription().getVersion() + " is Enabled!");
	}

	//引数ひとつの場合(ログカラーがInfo)表すlogInfo,logConfig,logError,logWarn,logDebugを追加。デバッグ用として使い分け
	void logInfo(String message) {
		log(message, null, null, true);
	}

	void logConfig(String message) {
		log(message, null, null, false);
	}

	void logError(String message) {
		log(message, "[ERROR]", ChatColor.RED, true);
	}

	void logWarn(String message) {
		log(message, "[WARN]", ChatColor.YELLOW, true);
	}

	void logDebug(String message) {
		log(message, "[DEBUG]", ChatColor.DARK_GRAY, true);
	}

	//上記で使い分けたロガーをconsoleに表示させるための独自メソッド
	private void log(String message, @Nullable String tag, @Nullable ChatColor color, boolean addprefix) {
		StringBuilder sb = new StringBuilder();
		if (color != null) {
			sb.append(color);
		}
		if (addprefix) {
			sb.append(prefix);
		}
		if (tag != null) {
			sb.append(tag);
		}
		// A space follows only when a prefix or tag was written, so logConfig output is the bare
		// message.
		if (addprefix || tag != null) {
			sb.append(" ");
		}
		sb.append(message);
		console.sendMessage(sb.toString());
	}
}
