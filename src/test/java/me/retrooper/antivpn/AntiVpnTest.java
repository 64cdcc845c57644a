package me.retrooper.antivpn;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import org.bukkit.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stub.WebServices;

class AntiVpnTest {

	static final String VPN = "127.0.0.1", ALEX = "6ab43178-89fd-4905-97f6-0f67d9d76fd9";
	static HttpServer web;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	@TempDir
	Path dir;
	Server server;

	@BeforeAll
	static void startWeb() throws Exception {
		// Port 0 lets the system pick a free port, which load() reads back through getAddress().
		web = WebServices.start(0, List.of(VPN), List.of("Alex " + ALEX));
	}

	@BeforeEach
	void load() throws Exception {
		server = new Server(getClass().getClassLoader(), dir);
		String url = "http://127.0.0.1:" + web.getAddress().getPort();
		server.plugin.getConfig().set("proxycheck-url", url + "/v2/");
		server.plugin.getConfig().set("mojang-url", url + "/users/profiles/minecraft/");
		// The redirect comes after the Server constructor, so output printed during onEnable is
		// not captured.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	String run(String line) throws Exception {
		out.reset();
		server.run(line);
		// Each § and the character after it are removed, so "§cHi" is compared as "Hi".
		return out.toString(StandardCharsets.UTF_8).replaceAll("\u00a7.", "");
	}

	String config() throws Exception {
		return Files.readString(dir.resolve("AntiVPN/config.yml"));
	}

	@Test
	void enablesAndAnswersCommands() throws Exception {
		assertTrue(config().contains("approvedips"));
		run("join Steve " + ALEX + " 203.0.113.9");
		// Steve is a player, and players are refused every permission; bare antivpn lines run as
		// the console, which is granted all of them.
		assertTrue(run("as Steve antivpn whitelist X").contains("You need the permission antivpn.admin!"));
		assertTrue(run("antivpn").contains("/antivpn unwhitelist <player>"));
		assertTrue(run("antivpn foo bar").contains("AntiVPN unknown argument: foo"));
	}

	@Test
	void joinKicksVpnAndRemembersCleanAddress() throws Exception {
		UUID bob = new UUID(0, 1);
		server.plugin.getConfig().set("whitelists", List.of(""));
		assertTrue(run("join Bob " + bob + " " + VPN).contains("You are not allowed to join with a VPN!"));
		run("join Eve " + new UUID(0, 2) + " 203.0.113.9");
		// Eve's clean address passes the check and is expected to be written to config.yml.
		assertTrue(config().contains("203.0.113.9"));
		server.plugin.getConfig().set("approvedips", List.of(VPN));
		assertFalse(run("join Bob " + bob + " " + VPN).contains("kicked"));
		// This socket is bound but never answers, so the proxy lookup stalls; the join must still
		// return within 20 seconds.
		var silent = new java.net.ServerSocket(0);
		server.plugin.getConfig().set("proxycheck-url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> run("join Bob " + bob + " 203.0.113.5"));
	}

	@Test
	void whitelistLetsVpnUserJoin() throws Exception {
		assertTrue(run("antivpn whitelist Alex").contains("whitelisted Alex"));
		// The profile reply carries the id without dashes, so the whitelist stores that form.
		assertTrue(config().contains(ALEX.replace("-", "")));
		assertTrue(run("join Alex " + ALEX + " " + VPN).contains("You bypassed AntiVPN since you are whitelisted."));
		assertTrue(run("antivpn unwhitelist Alex").contains("unwhitelisted Alex"));
		assertTrue(run("antivpn unwhitelist Alex").contains("You were not whitelisted."));
	}
}
