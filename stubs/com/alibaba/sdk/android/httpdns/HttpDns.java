// Stand-in for Alibaba HttpDns's entry point: hands out the resolving service of an account.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
	private static HttpDnsService service;

	public static synchronized HttpDnsService getService(Context context, String accountId) {
		if (service == null || !service.accountId.equals(accountId)) {
			service = new HttpDnsService(accountId);
		}
		return service;
	}
}
