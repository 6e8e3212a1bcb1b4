/*
 * Calls RemoteImpl directly against the test server and parses the replies with Gson. The category
 * list must come back with code 0 and a first item whose cate_id is "29". The play URL for course
 * 1001, requested while logged in as user 1, must decrypt through ConnectionUtil.decryptStr into
 * the full server URL.
 */
package com.telriza.room.qfkt.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.bean.CategoryBean;
import com.telriza.room.qfkt.bean.PlayUrlBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.http.ConnectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RemoteImplTest extends AppTestCase {

	@Test
	public void categoryListReachesServerAndComesBackParsed() throws Exception {
		// The category request is made with a null parameter map.
		String reply = RemoteImpl.getInstance().getCategory(app, null);
		CategoryBean bean = new Gson().fromJson(reply, CategoryBean.class);
		assertEquals(0, bean.code);
		assertEquals("29", bean.data.get(0).item.get(0).cate_id);
	}

	@Test
	public void encryptedPlayUrlDecryptsWhole() throws Exception {
		loginAs("1");
		Map<String, String> map = new HashMap<String, String>();
		map.put("course_id", "1001");
		String reply = RemoteImpl.getInstance().getVideoBookCourse(app, map);
		PlayUrlBean bean = new Gson().fromJson(reply, PlayUrlBean.class);
		// The whole decrypted string must equal the URL, not just begin with it.
		assertEquals(server.baseUrl() + "/sa/c1001/video.m3u8", ConnectionUtil.decryptStr(bean.data.play_url));
	}
}
