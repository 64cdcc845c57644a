/*
 * Asks a remote proxy-check service whether an IP is a proxy or VPN. It builds the request URL
 * from the `proxycheck-url` config value, the IP and a fixed query. The result is true when a
 * "proxy" field in the reply holds anything other than "no". The anonymous Runnable is invoked
 * with `run()`, so the request runs on the caller's thread and the method returns only after the
 * reply is read. The Player and UUID overloads only resolve an IP and delegate.
 */
package me.retrooper.antivpn.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import me.retrooper.antivpn.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VpnChecker {

	public static boolean checkVpn(final String ip) throws Exception {
		// Acts as a mutable holder, because the anonymous class can only capture effectively final
		// locals.
		final AtomicBoolean b = new AtomicBoolean(false);
		new Runnable() {
			public void run() {
				URL url = null;
				try {
					// The IP is appended directly, so the configured base must already end with
					// the path separator.
					url = new URL(Main.getInstance().getConfig().getString("proxycheck-url") + ip + "?vpn=1&asn=1&tag=proxycheck.io");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) url.openConnection();
					// Connect and read each wait at most 5000 ms before an IOException.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
				} catch (IOException e) {
					// Wrapped IOExceptions escape `checkVpn` as RuntimeExceptions, which Main's
					// catch handles.
					throw new RuntimeException(e);
				}
				try {
					connection.setRequestMethod("GET");
				} catch (ProtocolException e) {
					e.printStackTrace();
				}

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("param1", "val");

				connection.setDoOutput(true);
				DataOutputStream out = null;

				try {
					out = new DataOutputStream(connection.getOutputStream());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				try {
					// Writes the string returned for `param1=val` pairs as the request body, one
					// low byte per char.
					out.writeBytes(ParameterStringBuilder.getParamsString(parameters));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				String inputLine;

				/*
				 * Example output from ProxyCheck.io
				 * 
				 * { "203.0.113.32": { "proxy": "no", "asn": "00001", "provider": "Some Company,
				 * Inc.", "continent": "North America", "country": "Some Country", "isocode":
				 * "US", "region": "Some Region", "city": "Some City, State", "latitude": xx.xxx,
				 * "longitude": x.xxxx } }
				 * 
				 */

				try {
					while ((inputLine = in.readLine()) != null) {
						// Splitting on commas and then colons turns `"proxy": "yes"` into
						// `"proxy"` followed by ` "yes"`. Once unquoted and trimmed, "yes" is not
						// "no", so the flag is set. With "no" the flag stays false.
						String[] lineContents = inputLine.split(",");
						for (String str : lineContents) {
							str = str.replace("{", "");
							str = str.replace("}", "");
							String[] mapArgs = str.split(":");
							boolean isNext = false;
							for (String arg : mapArgs) {
								if (isNext) {
									arg = arg.replace("\"", "").trim();
									if (!arg.equals("no")) {
										b.set(true);
									}
								}
								// Only the token right after one containing "proxy" in the same
								// segment is tested. Once the flag is set it is never cleared.
								isNext = arg.contains("proxy");
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.run();
		// If the reply has no proxy field, this returns false.
		return b.get();
	}

	public static boolean checkVpn(Player p) throws Exception {
		return checkVpn(Main.getInstance().getIp(p));
	}

	public static boolean checkVpn(UUID u) throws Exception {
		// `Bukkit.getPlayer` finds online players only, so this overload is meant for players
		// currently connected.
		return checkVpn(Bukkit.getPlayer(u));
	}
}
