/*
 * Copies game sound files out of a Minecraft assets folder placed in the plugin's data folder,
 * giving them readable names. The constructor runs the whole job for record files. checkAssets
 * reads the newest index JSON and maps each object path that starts with the key to its hash. It
 * then copies each hashed object file into the save folder under its name and renames the assets
 * folder, so that once the rename succeeds, later starts find no assets folder and return early.
 */
package jp.lorvivik.kuril.redstonejukeboxtrigger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;

public class RestoreOriginalNameFile {
	
	public RestoreOriginalNameFile(RedstoneJukeboxTrigger plugin) {
		checkAssets(plugin, "minecraft/sounds/records/", "records");
	}
	
	//assetsのインデックスからkeyで始まるファイルを探し、元のファイル名でsaveDirNameフォルダへコピーする
	private void checkAssets(RedstoneJukeboxTrigger plugin, String key, String saveDirName) {
		File folder = plugin.getDataFolder();
		if (!folder.exists()) {
			folder.mkdir();
		}
		File assetsFolder = new File(folder, "assets");
		//データフォルダにassetsフォルダがない場合は中止
		if (!assetsFolder.exists()) {
			return;
		}
		plugin.logInfo("Check the " + ChatColor.AQUA + "assets" + ChatColor.RESET + " folder.");
		plugin.logInfo("Keyword is " + ChatColor.GREEN + key);
		File indexesFolder = new File(assetsFolder, "indexes");
		if (!indexesFolder.exists()) {
			plugin.logError("The indexes folder does not exist.");
			return;
		}
		File[] indexFiles = indexesFolder.listFiles();
		if (indexFiles == null || indexFiles.length == 0) {
			plugin.logError("File does not exist in the indexes folder.");
			return;
		}
		
		File indexFile = null;
		// The index file with the latest modification time is chosen; on a tie the first one
		// listed is kept.
		for (File file : indexFiles) {
			if (indexFile != null) {
				if (indexFile.lastModified() < file.lastModified()) {
					indexFile = file;
				}
			} else {
				indexFile = file;
			}
		}
		if (indexFile.exists()) {
			plugin.logInfo("Use " + ChatColor.AQUA + indexFile.getName() + ChatColor.RESET + " file for confirmation.");
		}
		
		JsonObject jsonObject;
		Map<String, String>hashMap = new HashMap<>();
		try {
			//JSONファイルを読み込む
			String jsonString = new String(Files.readAllBytes(Paths.get(indexFile.getAbsolutePath())), StandardCharsets.UTF_8);
			 jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
			 // The index must hold an objects map from asset path to an object with a hash field;
			 // for example minecraft/sounds/records/x.ogg is stored under x.ogg.
			 jsonObject = (JsonObject) jsonObject.get("objects");
			 for (String assetFileName : jsonObject.keySet()) {
				 JsonObject obj = (JsonObject) jsonObject.get(assetFileName);
				 if (assetFileName.startsWith(key)) {
					 //ファイル名から余計なkeyワードを削除
					 String name = assetFileName.replace(key, "");
					 String hash = obj.get("hash").getAsString();
					 //ファイル名をkeyとして、valueにhashを保存する
					 hashMap.put(name, hash);
				 }
			 }
			 plugin.logInfo("Checking of the " + indexFile.getName() + " file is complete.");
			 
		} catch (JsonSyntaxException e1) {
			plugin.logError("JsonSyntaxException");
			e1.printStackTrace();
			return;

		} catch (IOException e1) {
			plugin.logError("IOException");
			e1.printStackTrace();
			return;
		}
		// An index that parses but whose files are absent still ends here, or below with one error
		// logged per missing object.
		File objectsFolder = new File(assetsFolder, "objects");
		if (!objectsFolder.exists()) {
			plugin.logError("File does not exist in the objects folder.");
			return;
		}
		File saveFolder = new File(folder, saveDirName);
		if (!saveFolder.exists()) {
			saveFolder.mkdir();
		}
		plugin.logInfo("Starts file extraction.");
		
		for (String name : hashMap.keySet()) {
			String hash = hashMap.get(name);
			// Objects are stored in a subfolder named by the first two characters of their hash,
			// in a file named by the full hash.
			File hashFolder = new File(objectsFolder, hash.substring(0, 2));
			if (!hashFolder.exists()) {
				plugin.logError(hash.substring(0, 2) + " folder does not exist.");
				continue;
			}
			File hashFile = new File(hashFolder, hash);
			if (!hashFile.exists()) {
				plugin.logError(name + "(" + hash + ") file did not exist.");
				continue;
			}
			File saveFile = new File(saveFolder, name);
			try {
				// Existing copies are overwritten, and a failed copy is logged and skipped so the
				// remaining files are still extracted.
				Files.copy(hashFile.toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				plugin.logInfo(ChatColor.GREEN + name);
				
			} catch (IOException e) {
				plugin.logError("Failed to copy " + name + " file.");
			}
		}
		// The folder is renamed even when some copies failed, which stops a retry on the next
		// start.
		plugin.logInfo("File extraction is completed.");
		assetsFolder.renameTo(new File(folder, "assets(No problem to delete it)"));
	}
}
