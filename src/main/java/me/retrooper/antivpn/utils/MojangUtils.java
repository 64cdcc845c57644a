/*
 * Fetches the configured mojang-url with the name appended and reads the player's id from the JSON
 * reply.
 */
package me.retrooper.antivpn.utils;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import me.retrooper.antivpn.Main;

public class MojangUtils {

	public static String getOfflinePlayerUUID(String name) {
		try (Scanner in = new Scanner(new URL(Main.getInstance().getConfig().getString("mojang-url") + name).openStream())) {
			// A horizon of 0 scans the whole reply; when no "id" field matches, the method returns
			// null.
			return in.findWithinHorizon("\"id\"\\s*:\\s*\"(\\w+)\"", 0) == null ? null : in.match().group(1);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
