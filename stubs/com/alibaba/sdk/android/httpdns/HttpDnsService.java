// Stand-in for Alibaba's HttpDnsService: resolves hosts in the background through the system resolver and answers from what it has resolved.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
	private final Map<String, String> ips = new ConcurrentHashMap<>();
	private final Map<String, Boolean> pending = new ConcurrentHashMap<>();

	public void setPreResolveHosts(ArrayList<String> hosts) {
		for (String host : hosts) {
			resolve(host);
		}
	}

	/** The host's IP if already resolved, else null while a lookup starts. */
	public String getIpByHostAsync(String host) {
		String ip = ips.get(host);
		if (ip == null) {
			resolve(host);
		}
		return ip;
	}

	private void resolve(final String host) {
		if (pending.putIfAbsent(host, Boolean.TRUE) != null) {
			return;
		}
		Thread t = new Thread(() -> {
			try {
				ips.put(host, InetAddress.getByName(host).getHostAddress());
			} catch (Exception e) {
				// unknown host: no IP, the caller uses the host name
			} finally {
				pending.remove(host);
			}
		}, "httpdns");
		t.setDaemon(true);
		t.start();
	}
}
