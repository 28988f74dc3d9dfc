package com.screencastomatic.app;

import appmain.AppConstants;
import appmain.CommandServer;
import appmain.Log;
import appmain.MainCommandHandler;
import appmain.ResponseStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one running instance per launch mode: a started instance serves the ports of
 * AppConstants.altHotKeyCodes, and a later launch hands its args to it as an HTTP GET of
 * "/&lt;launch mode&gt;?&lt;args joined by ',', URL-encoded&gt;".
 */
public class AppCommandHandler {

	/**
	 * True when a running instance of this launch mode took the args.
	 */
	public static boolean send(String launchMode, String[] args) {
		// URLEncoder turns spaces into '+', and the URLDecoder in start turns them back, so both
		// sides must keep to this pair.
		String query = URLEncoder.encode(String.join(",", args), StandardCharsets.UTF_8);
		// Tries each port in order and stops at the first that answers 200; a port answering any
		// other code is passed over.
		for (int port : AppConstants.altHotKeyCodes) {
			try {
				// Proxy.NO_PROXY keeps a system proxy out of the loopback call.
				HttpURLConnection connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + port + "/" + launchMode + "?" + query).toURL().openConnection(Proxy.NO_PROXY);
				connection.setConnectTimeout(2000);
				// The long read timeout gives the running instance time to handle the args before
				// it answers.
				connection.setReadTimeout(30000);
				int code = connection.getResponseCode();
				connection.disconnect();
				if (code == HttpURLConnection.HTTP_OK) {
					Log.info("Running " + launchMode + " on port " + port + " took the args.");
					return true;
				}
			} catch (IOException e) {
				// Nothing is answering on this port.
			}
		}
		return false;
	}

	/**
	 * Serves later launches of this launch mode by handing their args to the main class.
	 */
	public static void start(String launchMode, MainClass mainClass) {
		MainCommandHandler handler = new MainCommandHandler(mainClass);
		String prefix = "/" + launchMode + "?";
		// Requests for another launch mode get error (HTTP 500), so a sender of that mode moves on
		// to its next port.
		new CommandServer(AppConstants.altHotKeyCodes, request -> request.startsWith(prefix)
				? handler.handle(URLDecoder.decode(request.substring(prefix.length()), StandardCharsets.UTF_8))
				: ResponseStatus.error);
	}
}
