package com.norradex.appmarket.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppInfoData;
import com.norradex.appmarket.manager.MarketTestSupport;
import com.norradex.appmarket.parser.AppInfoParser;
import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bodies JsonFactory builds are the ones the market server replacement reads. */
@RunWith(RobolectricTestRunner.class)
public class JsonFactoryServerTest {

	private MarketServer server;
	private TaskEntity answer;

	@Before
	public void startServer() {
		server = MarketServer.start(MarketServer.PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void searchForACatalogWordComesBackParsedWithThatApp() throws Exception {
		HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.SEARCH_APP_URL, JsonFactory.getSearchParam("天气", 0, 10), 0,
				new AppInfoParser(), new TaskEntity.OnResultListener() {
					@Override
					public void onResult(Object objData) {
						answer = (TaskEntity) objData;
					}

					@Override
					public void onError(Object objData) {
						answer = (TaskEntity) objData;
					}
				});
		MarketTestSupport.await(() -> answer != null);
		AppInfoData data = (AppInfoData) answer.outObject;
		assertEquals(0, data.code);
		assertEquals(1, data.entityList.size());
		assertEquals("com.sample.weather", data.entityList.get(0).getPackageName());
		assertTrue(data.entityList.get(0).getName().contains("天气"));
	}
}
